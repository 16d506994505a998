/*
 * Public-field data holder for a shared post with its author fields and image entries. Every
 * value, image width and height included, is a String, and nothing here parses or validates them.
 */
package com.rc.health.home.bean;

import java.util.List;

public class RankShareItem {

    public String shareid;
    public String sharesubject;
    public String sharetitle;
    public String shareurl;
    public String value;
    public String sharetime;
    public String integral;
    public String userid;
    public String username;
    public String usericon;
    public String userlevel;
    public List<ImageurlsBean> imageurls;

    public static class ImageurlsBean {

        public String width;
        public String height;
        public String url;
    }
}
