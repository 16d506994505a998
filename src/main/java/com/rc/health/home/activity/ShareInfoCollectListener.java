/*
 * Click listener for the collect button that passes the stored "isCollect" preference to
 * addCollect as the current state.
 */
package com.rc.health.home.activity;

import android.view.View;

import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.lib.utils.SharedPreferencesUtil;

/**
 * Toggles collect from the stored flag, which defaults to false until ShareInfoUserShareHandler has
 * written it.
 */
class ShareInfoCollectListener implements View.OnClickListener {
    final ShareInfoActivity activity;

    ShareInfoCollectListener(ShareInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The cast to Boolean relies on the stored value being a boolean, which is how both
        // handlers write it.
        activity.addCollect((Boolean) SharedPreferencesUtil.get(ViewUtil.getContext(), "isCollect", false));
    }
}
