/*
 * Holds one user row in a fans list: identity, icon, level, sex, counts and the relation to the
 * viewer. Counts such as fans, concern and integral stay strings, so callers must parse them
 * before doing arithmetic. No equals is defined, so rows compare by reference; ListFocusBean
 * extends this class with equality by userid.
 */
package com.rc.health.account.bean;

/**
 * 粉丝
 */
public class ListFansBean {

    /**
     * This is the only field ListFocusBean compares on.
     */
    private String userid;
    private String usericon;
    private String fans;
    private String publicNum;
    private String username;
    private String integral;
    private String concern;
    private String userlevel;
    private String sex;
    private String concernStatus;
    /**
     * ListFocusBean's local constructor sets this to "2" for users followed on this device.
     */
    private String relation;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsericon() {
        return usericon;
    }

    public void setUsericon(String usericon) {
        this.usericon = usericon;
    }

    public String getFans() {
        return fans;
    }

    public void setFans(String fans) {
        this.fans = fans;
    }

    public void setPublicNum(String publicNum) {
        this.publicNum = publicNum;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getConcern() {
        return concern;
    }

    public void setConcern(String concern) {
        this.concern = concern;
    }

    public String getUserlevel() {
        return userlevel;
    }

    public void setUserlevel(String userlevel) {
        this.userlevel = userlevel;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setConcernStatus(String concernStatus) {
        this.concernStatus = concernStatus;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }
}
