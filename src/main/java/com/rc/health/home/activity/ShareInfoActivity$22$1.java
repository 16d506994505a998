package com.rc.health.home.activity;

/**
 * Reloads the share detail after the one-second delay set in $22.
 */
class ShareInfoActivity$22$1 implements Runnable {
    final ShareInfoActivity$22 this$1;

    ShareInfoActivity$22$1(ShareInfoActivity$22 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        this.this$1.this$0.queryUserShare();
    }
}
