/*
 * A base for list screens: a pull-to-refresh RecyclerView, a floating button that jumps to the
 * top, and a full-screen empty or error layout that can replace the list. Views are looked up in
 * initView. The layout's tap handler and the pull gesture both end in onRefresh, which subclasses
 * must supply because this abstract class implements the listener without it. Loading starts
 * through lazyLoad, which is called from initData and again each time the fragment becomes visible
 * to the user.
 */
package com.rc.health.home.fragment.rank;

import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnykov.fab.FloatingActionButton;
import com.rc.health.R;
import com.rc.health.helper.base.BaseFragment;
import com.rc.health.helper.utils.ViewUtil;

public abstract class RankBaseFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    protected RecyclerView rankRecyclerView;
    protected SwipeRefreshLayout swipeRefreshWidget;
    protected FrameLayout mEmptyLayout;
    protected FloatingActionButton iv_float;
    protected TextView mErrorMessage;
    protected ImageView mErrorImage;
    /**
     * None of these flags are read in this class; they are left for subclasses' lazyLoad and
     * paging code.
     */
    protected boolean isPrepared;
    protected boolean mHasLoadedOnce;
    protected boolean hasMore;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_rank_base;
    }

    @Override
    protected void initView() {
        // mView comes from the base class. The LinearLayoutManager set here is what the floating
        // button's cast relies on. The method ends with the list shown and the empty layout
        // hidden.
        rankRecyclerView = (RecyclerView) mView.findViewById(R.id.rankRecyclerView);
        swipeRefreshWidget = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh_widget);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rankRecyclerView.setLayoutManager(mLayoutManager);
        mEmptyLayout = (FrameLayout) mView.findViewById(R.id.emptydeault_layout);
        iv_float = (FloatingActionButton) mView.findViewById(R.id.iv_float);
        mErrorMessage = (TextView) mView.findViewById(R.id.errorMessage);
        mErrorImage = (ImageView) mView.findViewById(R.id.empty_src);
        initSwipeRefreshLayout();
        hideEmptyBackground();
        showRecyclerView();
    }

    private void initSwipeRefreshLayout() {
        // The fragment itself is the listener, so a pull calls the subclass's onRefresh.
        swipeRefreshWidget.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        // lazyLoad also runs from onVisible, so it can be entered several times; implementations
        // must decide for themselves whether a load is still needed.
        lazyLoad();

    }

    @Override
    protected void initEvent() {
        iv_float.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast holds because initView installed a LinearLayoutManager;
                // scrollToPosition jumps to the first row without smooth scrolling.
                LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager) rankRecyclerView.getLayoutManager();
                mLinearLayoutManager.scrollToPosition(0);
            }
        });
    }

    /**
     * 排行榜
     */
    public abstract void queryRankList();

    /**
     * 显示列表
     */
    public void showRecyclerView() {
        // Checking first skips a setVisibility call when the state is already right; the same
        // pattern is used in the other show and hide helpers.
        if (swipeRefreshWidget.getVisibility() != View.VISIBLE) {
            swipeRefreshWidget.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏列表
     */
    public void hideRecyclerView() {
        if (swipeRefreshWidget.getVisibility() != View.GONE) {
            swipeRefreshWidget.setVisibility(View.GONE);
        }
    }

    /**
     * 显示空StatusPage
     */
    public void showEmptyNoInterNetBackground(String errorMsg) {
        // The image is made visible before the check, so this applies even when the layout is
        // already up. The text, icon and tap listener inside the check are set only when the
        // layout goes from hidden to shown, so a second call while it is showing keeps the old
        // message.
        mErrorImage.setVisibility(View.VISIBLE);
        if (mEmptyLayout.getVisibility() != View.VISIBLE) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mErrorMessage.setText(errorMsg);
            mErrorMessage.setCompoundDrawables(null, null, null, null);
            mErrorImage.setImageDrawable(ViewUtil.getDrawable(R.mipmap.no_internet));

            mEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap loads no_internet_gift into the image, falls back to no_internet if
                    // that load fails, and skips Glide's crossfade.
                    Glide.with(RankBaseFragment.this)
                            .load(R.mipmap.no_internet_gift)
                            .error(R.mipmap.no_internet)
                            .dontAnimate()
                            .into(mErrorImage);
                    swipeRefreshWidget.setRefreshing(true);
                    // After 1000 ms the list replaces the empty layout and onRefresh reloads the
                    // data. If that load fails again, the layout can be shown afresh because it is
                    // hidden by then.
                    swipeRefreshWidget.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideEmptyBackground();
                            showRecyclerView();
                            onRefresh();
                        }
                    }, 1000);
                }
            });
        }
    }

    /**
     * 显示空StatusPage
     */
    public void showEmptyBackground(String errorMsg, Drawable drawable) {
        // In this variant the image view is hidden and the drawable is placed above the message
        // text instead.
        mErrorImage.setVisibility(View.GONE);
        if (mEmptyLayout.getVisibility() != View.VISIBLE) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mErrorMessage.setText(errorMsg);
            // setCompoundDrawables draws with the drawable's own bounds, and a drawable with no
            // bounds draws nothing. The bounds are therefore set to its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mErrorMessage.setCompoundDrawables(null, drawable, null, null);
            mErrorImage.setImageDrawable(ViewUtil.getDrawable(R.mipmap.no_internet));
            mEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Glide.with(RankBaseFragment.this)
                            .load(R.mipmap.no_internet_gift)
                            .error(R.mipmap.no_internet)
                            .dontAnimate()
                            .into(mErrorImage);
                    swipeRefreshWidget.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideEmptyBackground();
                            showRecyclerView();
                            onRefresh();
                        }
                    }, 1000);

                }
            });
        }
    }

    /**
     * 显示空StatusPage, 用默认的空图标
     */
    public void showEmptyBackground(String errorMsg) {
        showEmptyBackground(errorMsg, ViewUtil.getDrawable(R.mipmap.ic_empty));
    }

    /**
     * 隐藏空StatusPage
     */
    public void hideEmptyBackground() {
        if (mEmptyLayout.getVisibility() != View.GONE) {
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible is inherited from the base class. It is set before the callbacks so that
        // lazyLoad implementations can read it.
        super.setUserVisibleHint(isVisibleToUser);
        //如果fragment可见
        if (isVisibleToUser) {
            isVisible=true;
            onVisible();
        } else {
            //fragment不可见
            isVisible=false;
            onInvisible();
        }

    }

    protected void onVisible() {
        lazyLoad();
    }


    /**
     * Called from initData and onVisible; implementations must tolerate repeated calls.
     */
    protected abstract void lazyLoad();

    protected void onInvisible() {
    }
}
