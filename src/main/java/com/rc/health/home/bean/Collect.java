/*
 * ORMLite entity mapped to the collect table, holding a share id, a user id and a body string.
 */
package com.rc.health.home.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地收藏（未登录时），body 为分享的 Gson 文本
 */
@DatabaseTable(tableName = "collect")
public class Collect {

    /**
     * generatedId lets ORMLite assign the id on insert, so new rows need no id set.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "shareid")
    private String shareid;
    @DatabaseField(columnName = "userid")
    private String userid;
    @DatabaseField(columnName = "body")
    public String body;

    /**
     * No-argument constructor that ORMLite uses to build objects when reading rows.
     */
    public Collect() {
    }

    public void setShareid(String shareid) {
        this.shareid = shareid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
