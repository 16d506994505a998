package com.rc.health.account.bean;

/**
 * 关注
 */
public class ListFocusBean {

    private String userid;
    private String usericon;
    private String fans;
    private String publicNum;
    private String username;
    private String integral;
    private String concern;
    private String collect;
    private String userlevel;
    private String sex;
    private String relation;

    public ListFocusBean() {
    }

    public ListFocusBean(String collect, String fans, String username, String usericon, String userid, String userlevel) {
        this.collect = collect;
        this.fans = fans;
        this.username = username;
        this.usericon = usericon;
        this.userid = userid;
        this.userlevel = userlevel;
    }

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

    public void setCollect(String collect) {
        this.collect = collect;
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

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    /** 同一用户为同一条 **/
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ListFocusBean)) {
            return false;
        }
        String other = ((ListFocusBean) o).userid;
        return userid == null ? other == null : userid.equals(other);
    }

    @Override
    public int hashCode() {
        return userid == null ? 0 : userid.hashCode();
    }
}
