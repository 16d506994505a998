/*
 * Subclasses the Umeng Weibo share callback activity without adding any members.
 */
package com.rc.health.home.activity;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
