package com.rc.health.helper.aliplay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 支付宝支付. Stands in for the Alipay SDK, which is not available here: no payment can be made,
 * so every payment answers unpaid, through the listener's cancel branch. The answer comes on the
 * main thread after pay() returns, so a listener set right after pay() receives it.
 */
public class PlayUtils {

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnAlipayListener listener;

    public PlayUtils(Activity activity) {
        this.activity = activity;
    }

    public void pay(String orderInfo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !activity.isFinishing()) {
                    listener.onPayCancel();
                }
            }
        });
    }

    public void setOnAlipayListener(OnAlipayListener listener) {
        this.listener = listener;
    }

    /**
     * 支付结果回调
     */
    public static class OnAlipayListener {

        public void onPayCancel() {
        }

        public void onPaySuccess() {
        }

        public void onPayWaiting() {
        }
    }
}
