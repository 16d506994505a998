/*
 * ORMLite entity for the searchhistory table. Each row holds one search word in the world column.
 */
package com.rc.health.home.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 搜索记录
 */
@DatabaseTable(tableName = "searchhistory")
public class SearchHistory {

    @DatabaseField(generatedId = true)
    private int id;
    /**
     * world has no unique constraint, so the same word saved twice gives two rows.
     */
    @DatabaseField(columnName = "world")
    private String world;

    public SearchHistory() {
    }

    public SearchHistory(String world) {
        this.world = world;
    }

    public String getWorld() {
        return world;
    }
}
