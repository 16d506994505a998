package com.rc.health.helper.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Gives fragments one lifecycle: subclasses name a layout and fill in initView, initEvent and
 * initData. These run in that order once the activity is created, and only when the view was
 * freshly inflated. On every start, a host activity that implements BackPressHandledInterface
 * receives this fragment through setTopFragment, so the host always holds the fragment started
 * most recently.
 */
public abstract class BaseFragment extends Fragment {
    protected View mView;
    protected boolean isVisible;
    /**
     * Set in onCreateView and read in onActivityCreated; it keeps the init methods from running a
     * second time on a reused view, which would add listeners and data twice.
     */
    private boolean newView;

    public interface BackPressHandledInterface {
        void setTopFragment(BaseFragment fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment keeps its view as long as it lives in one activity: a pager that drops a far
        // page and shows it again gets the same view back, with its rows and listeners.
        newView = mView == null || mView.getContext() != inflater.getContext();
        if (newView) {
            // attachToRoot is false because the container adds the returned view itself.
            mView = inflater.inflate(getLayoutResourceId(), container, false);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (newView) {
            initView();
            initEvent();
            initData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof BackPressHandledInterface) {
            ((BackPressHandledInterface) getActivity()).setTopFragment(this);
        }
    }

    public boolean onBackPressedToFinish() {
        return false;
    }

    protected abstract int getLayoutResourceId();

    protected abstract void initView();

    protected abstract void initEvent();

    protected abstract void initData();
}
