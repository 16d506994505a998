/*
 * Holds one collected share as public fields filled by name from JSON, whether from the server or
 * from saved local text. Equality and hash use only shareid, so sets and list lookups treat rows
 * of the same share as one.
 */
package com.rc.health.account.bean;

import com.rc.health.home.bean.ShareListItem;

import java.util.List;

/**
 * 我的收藏（服务器的分享行，或本地 Collect.body 的 Gson 文本）
 */
public class ListCollectionBean {

    public String shareid;
    public String username;
    public String usericon;
    public String sharetime;
    public String agree;
    public String read;
    public String comment;
    public String sharesubject;
    public String sex;
    public String userlevel;
    public List<ShareListItem.Imageurls> imageurls;

    /** 同一分享为同一条 **/
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ListCollectionBean)) {
            return false;
        }
        String other = ((ListCollectionBean) o).shareid;
        // Two rows with a null shareid count as equal, and hashCode gives both 0, keeping equal
        // rows consistent.
        return shareid == null ? other == null : shareid.equals(other);
    }

    @Override
    public int hashCode() {
        return shareid == null ? 0 : shareid.hashCode();
    }
}
