package com.rc.health.account.bean;

/**
 * 用户信息
 */
public class UserInfoBean {
}
