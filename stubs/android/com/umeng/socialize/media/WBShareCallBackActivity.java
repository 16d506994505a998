/*
 * Stand-in for the Umeng social SDK's WBShareCallBackActivity (com.umeng.socialize.media), the
 * screen Sina Weibo returns a share result to. No Weibo client talks to this app here, so there
 * is no result to hand on: the screen closes as soon as it is opened.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
