/*
 * Public-field holder for a shared post; the two ids and three counters are ints, and every other
 * field is a String.
 */
package com.rc.health.home.bean;

public class ShareItem {
    public int shareId;
    public int customerId;
    public String customerName;
    public String  imgUrl;
    public String  contentUrl;
    public String  title;
    public int readNum;
    public int agreeNum;
    public int commentNum;
    public String createrTime;
    public String icon;
}
