/*
 * Runnable that only calls queryUserShare on the activity held by its ShareInfoRetryListener.
 */
package com.rc.health.home.activity;

/**
 * Reloads the share detail after the one-second delay set in ShareInfoRetryListener.
 */
class ShareInfoRetryTask implements Runnable {
    final ShareInfoRetryListener listener;

    ShareInfoRetryTask(ShareInfoRetryListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.queryUserShare();
    }
}
