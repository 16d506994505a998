/*
 * Holds one entry of the user's comment list: the comment's id, time and text, plus the id, title,
 * subject and content link of the share it belongs to. All values stay as the strings they were
 * set with; nothing here parses times or checks ids.
 */
package com.rc.health.account.bean;

/**
 * 我的评论
 */
public class ListCommentsBean {

    /**
     * Equality is by reference, so two entries with the same comment id are different objects to
     * collections.
     */
    private String commentid;
    private String commenttime;
    private String commentbody;
    private String shareid;
    private String sharetitle;
    private String sharesubject;
    private String contenturl;

    public void setCommentid(String commentid) {
        this.commentid = commentid;
    }

    public String getCommenttime() {
        return commenttime;
    }

    public void setCommenttime(String commenttime) {
        this.commenttime = commenttime;
    }

    public String getCommentbody() {
        return commentbody;
    }

    public void setCommentbody(String commentbody) {
        this.commentbody = commentbody;
    }

    public String getShareid() {
        return shareid;
    }

    public void setShareid(String shareid) {
        this.shareid = shareid;
    }

    public String getSharetitle() {
        return sharetitle;
    }

    public void setSharetitle(String sharetitle) {
        this.sharetitle = sharetitle;
    }

    public String getSharesubject() {
        return sharesubject;
    }

    public void setSharesubject(String sharesubject) {
        this.sharesubject = sharesubject;
    }

    public void setContenturl(String contenturl) {
        this.contenturl = contenturl;
    }
}
