/*
 * ORMLite entity for the concern table. Each row is one stored user, with every profile value kept
 * as a string behind plain getters and setters.
 */
package com.rc.health.home.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地关注（未登录时）
 */
@DatabaseTable(tableName = "concern")
public class Concern {

    /**
     * Assigned by ORMLite on insert, and it has no accessor in this class.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "userid")
    private String userid;
    @DatabaseField(columnName = "usericon")
    private String usericon;
    @DatabaseField(columnName = "username")
    private String username;
    /**
     * fans and collect are stored as text, so any counts arrive as strings and are not parsed
     * here.
     */
    @DatabaseField(columnName = "fans")
    private String fans;
    @DatabaseField(columnName = "collect")
    private String collect;
    @DatabaseField(columnName = "userlevel")
    private String userlevel;

    /**
     * Required by ORMLite to create instances when reading rows.
     */
    public Concern() {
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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFans() {
        return fans;
    }

    public void setFans(String fans) {
        this.fans = fans;
    }

    public String getCollect() {
        return collect;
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
}
