/*
 * Public string fields hold one user's profile; counts and relation are kept as text.
 */
package com.rc.health.account.bean;

/**
 * 用户信息（query_user_info 的 data）
 */
public class QueryUserInfoBean {

    public String username;
    public String usericon;
    public String sex;
    public String userlevel;
    public String integral;
    public String fans;
    public String concern;
    public String relation;
}
