/*
 * Public-field holder for one user entry; all nine fields are Strings, with no conversion or
 * checks.
 */
package com.rc.health.home.bean;

public class RankUser {

    public String userid;
    public String username;
    public String usericon;
    public String rank;
    public String count;
    public String integral;
    public String userlevel;
    public String sex;
    public String relation;
}
