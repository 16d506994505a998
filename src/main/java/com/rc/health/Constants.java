/*
 * Holds the intent extra key shared by screens that open a user's profile.
 */
package com.rc.health;

public class Constants {

    /**
     * 打开用户资料页时传用户 id 的 extra 键，资料页按这个键读取
     */
    public static final String PROFILEINTOKEY = "userid";
}
