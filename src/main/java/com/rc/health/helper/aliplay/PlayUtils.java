/*
 * Runs the blocking Alipay payV2 call on a new thread, then posts the resultStatus to a Handler on
 * the main looper, where the listener field is read when the result is delivered. Each pay() call
 * starts its own thread and delivers exactly one callback.
 */
package com.rc.health.helper.aliplay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付. The order is paid through the Alipay SDK off the main thread; its result status
 * reaches the listener on the main thread (9000 paid, 8000 waiting, anything else cancelled), so a
 * listener set right after pay() receives it.
 */
public class PlayUtils {

    private final Activity activity;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread pay() was
     * called from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnAlipayListener listener;

    public PlayUtils(Activity activity) {
        this.activity = activity;
    }

    public void pay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker thread until the SDK returns; only the resultStatus entry of
                // its result map is used.
                final String status = new PayTask(activity).payV2(orderInfo, true).get("resultStatus");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no listener set by delivery time, the result is dropped.
                        if (listener == null) {
                            return;
                        }
                        if ("9000".equals(status)) {
                            listener.onPaySuccess();
                        } else if ("8000".equals(status)) {
                            listener.onPayWaiting();
                        } else {
                            listener.onPayCancel();
                        }
                    }
                });
            }
        }).start();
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
