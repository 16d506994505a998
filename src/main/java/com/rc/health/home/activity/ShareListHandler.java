/*
 * Runs showShareList on the handler's thread when queryShareList's callback posts message 1100000;
 * other message codes are ignored.
 */
package com.rc.health.home.activity;

import android.os.Handler;
import android.os.Message;

class ShareListHandler extends Handler {
    final SearchResultActivity activity;

    ShareListHandler(SearchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1100000:
                activity.showShareList();
                break;

        }
    }
}
