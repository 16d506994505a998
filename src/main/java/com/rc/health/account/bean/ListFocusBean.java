/*
 * Adds a collect count to a fans row and makes rows equal by userid, so a followed user appears
 * once in sets and lookups.
 */
package com.rc.health.account.bean;

/**
 * 关注: 粉丝条目的字段, 外加收藏数; 同一用户为同一条
 */
public class ListFocusBean extends ListFansBean {

    private String collect;

    public ListFocusBean() {
    }

    public ListFocusBean(String collect, String fans, String username, String usericon, String userid, String userlevel) {
        this.collect = collect;
        setFans(fans);
        setUsername(username);
        setUsericon(usericon);
        setUserid(userid);
        setUserlevel(userlevel);
        // 本地关注表的条目 (未登录时): 都是本机已关注的用户
        setRelation("2");
    }

    public void setCollect(String collect) {
        this.collect = collect;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ListFocusBean)) {
            return false;
        }
        String other = ((ListFocusBean) o).getUserid();
        // The instanceof check means a plain ListFansBean with the same userid is never equal,
        // while two rows without a userid are.
        return getUserid() == null ? other == null : getUserid().equals(other);
    }

    @Override
    public int hashCode() {
        return getUserid() == null ? 0 : getUserid().hashCode();
    }
}
