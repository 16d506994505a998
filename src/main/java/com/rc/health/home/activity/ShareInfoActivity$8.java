package com.rc.health.home.activity;

import android.view.View;

import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.lib.utils.SharedPreferencesUtil;

/**
 * Toggles collect from the stored flag, which defaults to false until $15 has written it.
 */
class ShareInfoActivity$8 implements View.OnClickListener {
    final ShareInfoActivity this$0;

    ShareInfoActivity$8(ShareInfoActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this.this$0.addCollect(((Boolean) SharedPreferencesUtil.get(ViewUtil.getContext(), "isCollect", Boolean.valueOf(false))).booleanValue());
    }
}
