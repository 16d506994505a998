/*
 * Stand-in for the Umeng social SDK's SHARE_MEDIA (com.umeng.socialize.bean): the platforms the
 * app shares to and signs in with.
 */
package com.umeng.socialize.bean;

/**
 * The Umeng enum lists many more platforms than these four.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    SINA
}
