/*
 * Holds one share row with the same public fields as ListCollectionBean, but compared by reference
 * rather than by shareid.
 */
package com.rc.health.account.bean;

import com.rc.health.home.bean.ShareListItem;

import java.util.List;

/**
 * 用户的分享
 */
public class ListShareBean {

    public String shareid;
    public String username;
    public String usericon;
    public String sharetime;
    public String agree;
    public String read;
    public String comment;
    public String sharesubject;
    public String sex;
    public String userlevel;
    public List<ShareListItem.Imageurls> imageurls;
}
