/*
 * Public-field holder for one comment and its author; all seven fields are plain Strings.
 */
package com.rc.health.home.bean;

public class ShareCommentItem {

    public String commentid;
    public String userid;
    public String username;
    public String commentbody;
    public String commenttime;
    public String usericon;
    public String userlevel;
}
