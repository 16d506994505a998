/*
 * Template for the app's activities: onCreate applies optional fullscreen, inflates the subclass
 * layout, sets default transition ids, then runs initView, initEvent and initData in that order,
 * and calls initComplete once the root view has been measured. The subclass supplies the layout
 * and the hooks. Back presses are offered first to a fragment registered through setTopFragment,
 * then pop the fragment back stack, and finish the activity when the stack is empty. finish()
 * always plays the stored exit animation pair.
 */
package com.rc.health.helper.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.rc.health.R;
import com.swipebacklayout.app.SwipeBackActivity;

public abstract class BaseActivity extends SwipeBackActivity implements
        BaseFragment.BackPressHandledInterface {
    private BaseFragment topFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so this runs
        // before super.onCreate and before the layout is set.
        if (fullScreen()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());
        onPresetContentView();

        // The entry pair is applied right here, before the init hooks run, so a later
        // setEnterAnimID call only changes the stored fields; setExitAnimID still takes effect in
        // finish().
        enter_enter_anim_id = R.anim.slide_out_left;
        enter_exit_anim_id = R.anim.still;
        exit_enter_anim_id = R.anim.still;
        exit_exit_anim_id = R.anim.slide_out_right;
        overridePendingTransition(enter_enter_anim_id, enter_exit_anim_id);

        initView();
        initEvent();
        initData();

        // A width of 0 means layout has not happened yet, so initComplete waits for the first
        // pre-draw and the listener removes itself so it fires once; otherwise it runs
        // immediately.
        final View rootView = getRootView(this);
        if (rootView.getWidth() == 0) {
            rootView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            rootView.getViewTreeObserver()
                                    .removeOnPreDrawListener(this);
                            initComplete();
                            return true;
                        }
                    });
        } else {
            initComplete();
        }
    }

    protected abstract int getLayoutResourceId();

    protected abstract void initView();

    protected abstract void initEvent();

    protected abstract void initData();

    protected abstract void initComplete();

    protected void onPresetContentView() {
    }

    protected boolean fullScreen() {
        return false;
    }

    private static View getRootView(Activity context) {
        return ((ViewGroup) context.findViewById(android.R.id.content))
                .getChildAt(0);
    }

    /**
     * The enter pair is used once in onCreate; the exit pair is read on every finish().
     */
    private int enter_enter_anim_id;
    private int enter_exit_anim_id;
    private int exit_enter_anim_id;
    private int exit_exit_anim_id;

    public void setEnterAnimID(int enter_anim_id, int exit_anim_id) {
        enter_enter_anim_id = enter_anim_id;
        enter_exit_anim_id = exit_anim_id;
    }

    public void setExitAnimID(int enter_anim_id, int exit_anim_id) {
        exit_enter_anim_id = enter_anim_id;
        exit_exit_anim_id = exit_anim_id;
    }

    @Override
    public void onBackPressed() {
        Log.d("logtag", "stack count=" + getSupportFragmentManager().getBackStackEntryCount());
        // With no registered fragment, or when it returns false, the back stack decides: an empty
        // stack finishes the activity, otherwise one entry is popped. A true return finishes at
        // once.
        if (topFragment == null
                || !topFragment.onBackPressedToFinish()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                finish();
            else {
                // Cleared so the popped fragment is not asked again; until setTopFragment is
                // called again, presses go straight to the stack check.
                topFragment = null;
                getSupportFragmentManager().popBackStack();
            }
        } else
            finish();
    }

    @Override
    public void finish() {
        // overridePendingTransition must come right after finish() to replace the closing
        // transition.
        super.finish();
        overridePendingTransition(exit_enter_anim_id, exit_exit_anim_id);
    }

    @Override
    public void setTopFragment(BaseFragment fragment) {
        this.topFragment = fragment;
    }
}
