/*
 * An abstract base fragment for a paged list of ShareListItem entries with pull-to-refresh and a
 * banner header; subclasses do the fetching through queryShareList and lazyLoad. A pull, an
 * overlay tap or a scroll to the end sets page and calls queryShareList after a one-second delay.
 * The subclass fills shareListItems and bannerImages, then sends message 1100000 to handler, which
 * runs showShareList to build or update the adapters. The empty/error overlay (mEmptyLayout) and
 * the swipe layout are shown and hidden against each other, and tapping the overlay retries
 * through onRefresh. initView looks up the views that nearly every other method uses, so it has to
 * run before them.
 */
package com.rc.health.home.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.melnykov.fab.FloatingActionButton;
import com.rc.health.R;
import com.rc.health.helper.base.BaseFragment;
import com.rc.health.helper.utils.ImageLoadProxy;
import com.rc.health.helper.utils.RecyclerViewUtils;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.home.activity.ShareInfoActivity;
import com.rc.health.home.adapter.ShareAdapter;
import com.rc.health.home.bean.ShareListItem;
import com.rc.health.home.recyle.EndlessRecyclerOnScrollListener;
import com.rc.health.home.recyle.HeaderAndFooterRecyclerViewAdapter;
import com.rc.health.home.recyle.LoadingFooter;
import com.rc.health.home.recyle.RecyclerViewStateUtils;
import com.rc.health.lib.utils.NetUtils;

import java.util.ArrayList;

public abstract class HomeBaseFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, BGABanner.Adapter,
        BGABanner.OnItemClickListener
{
    protected FloatingActionButton iv_float;
    /**
     * These are lazy-load gates: isPrepared is set by initData, isVisible follows
     * setUserVisibleHint, and mHasLoadedOnce is left for the subclass's lazyLoad to set.
     */
    protected boolean isPrepared;
    protected boolean isVisible;
    protected boolean mHasLoadedOnce;
    protected RecyclerView shareRecyclerView;
    protected SwipeRefreshLayout swipeRefreshWidget;
    /**
     * This is the page number sent with each query and starts at 1; onRefresh resets it to 1, and
     * the endless-scroll listener increments it only while hasMore is true.
     */
    protected int page = 1;

    protected FrameLayout mEmptyLayout;
    protected TextView mErrorMessage;
    protected ImageView mErrorImage;

    /**
     * The subclass's query fills these lists: recommended items go to bannerImages for the header
     * banner, and the rest go to shareListItems, which is handed to ShareAdapter when the adapter
     * is first created.
     */
    protected ArrayList<ShareListItem> bannerImages = new ArrayList<>();
    protected ArrayList<ShareListItem> shareListItems = new ArrayList<>();
    protected ShareAdapter mAdapter;
    /**
     * The banner header is inflated in showShareList; the subclass's initialize looks up the
     * banner inside it, and fillBannerItem makes it visible.
     */
    View headView;
    protected HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;
    /**
     * The subclass's query response sets this flag, and it decides whether the next scroll-to-end
     * loads another page or shows the end footer.
     */
    public boolean hasMore;

    /**
     * The handler is bound to the Looper of the thread that creates the fragment.
     * ProfessorFragment's response callback sends what 1100000 here so that showShareList runs on
     * that thread; other values are ignored.
     */
    protected Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what)
            {
                case 1100000:
                    showShareList();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Implementations fetch page number page, fill shareListItems and bannerImages, and then send
     * 1100000 to handler.
     */
    public abstract void queryShareList();

    /**
     * When there is data, the first call creates the adapter chain (ShareAdapter wrapped in
     * HeaderAndFooterRecyclerViewAdapter) and inflates the banner header. Later calls only re-add
     * the header if headView is null, then notify ShareAdapter. When there is no data, the empty
     * overlay takes the list's place.
     */
    final void showShareList()
    {
        if (shareListItems.size() != 0)
        {
            swipeRefreshWidget.setRefreshing(false);
            if (mAdapter == null)
            {
                hideEmptyBackground();
                showRecyclerView();
                mAdapter = new ShareAdapter(shareListItems, getActivity());
                mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(
                        mAdapter);

                shareRecyclerView
                        .setAdapter(mHeaderAndFooterRecyclerViewAdapter);
                headView = View.inflate(ViewUtil.getContext(),
                        R.layout.banner, null);
                // initialize runs after headView exists and before the header is attached, so a
                // subclass can find and set up the banner inside it.
                initialize();
                RecyclerViewUtils
                        .addHeaderView(shareRecyclerView, headView);
            } else
            {
                if (headView == null)
                {
                    headView = View.inflate(ViewUtil.getContext(),
                            R.layout.banner, null);
                    RecyclerViewUtils
                            .addHeaderView(shareRecyclerView, headView);
                }
                mAdapter.notifyDataSetChanged();
            }
        } else
        {
            showEmptyBackground("没有数据!点击刷新页面",
                    ViewUtil.getDrawable(R.mipmap.ic_empty));
            hideRecyclerView();
        }
        // This is reached in both branches, so the click listener is set again on every render
        // once an adapter exists. Each tap opens ShareInfoActivity with the item's shareid under
        // the extra key shareId.
        if (mAdapter != null)
        {
            mAdapter.setOnItemClickListener(new ShareAdapter.OnRecyclerViewItemClickListener()
            {
                @Override
                public void onItemClick(View view, ShareListItem data)
                {
                    //点击事件
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ShareInfoActivity.class);
                    intent.putExtra("shareId", data.shareid);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * This hook is called only from the adapter-creation branch of showShareList; the default does
     * nothing.
     */
    protected void initialize()
    {
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.fragment_share;
    }

    @Override
    protected void initView()
    {
        // Every view the class uses is looked up from mView here, and the list starts with the
        // empty overlay hidden.
        shareRecyclerView = (RecyclerView) mView.findViewById(R.id.shareRecyclerView);
        swipeRefreshWidget = (SwipeRefreshLayout) mView
                .findViewById(R.id.swipe_refresh_widget);
        iv_float = (FloatingActionButton) mView.findViewById(R.id.iv_float);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getActivity());

        shareRecyclerView.setLayoutManager(layoutManager);
        mEmptyLayout = (FrameLayout) mView
                .findViewById(R.id.emptydeault_layout);
        mErrorMessage = (TextView) mView
                .findViewById(R.id.errorMessage);
        mErrorImage = (ImageView) mView.findViewById(R.id.empty_src);

        initSwipeRefreshLayout();
        hideEmptyBackground();
    }

    private void initSwipeRefreshLayout()
    {
        // The three theme colours cycle in the spinner, and this fragment receives the pull
        // gesture as onRefresh.
        swipeRefreshWidget.setColorSchemeColors(
                ViewUtil.getColor(R.color.colorPrimary),
                ViewUtil.getColor(R.color.colorAccent),
                ViewUtil.getColor(R.color.colorPrimaryDark));
        swipeRefreshWidget.setOnRefreshListener(this);
    }

    @Override
    protected void initData()
    {
        // Setting isPrepared first tells lazyLoad that the views now exist.
        isPrepared = true;
        lazyLoad();
    }

    @Override
    protected void initEvent()
    {
        // The endless-scroll listener drives paging; the FAB is attached to this list's scrolling
        // and jumps back to position 0 when tapped.
        shareRecyclerView.addOnScrollListener(mOnScrollListener);
        iv_float.attachToRecyclerView(shareRecyclerView);
        iv_float.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LinearLayoutManager layoutManager = (LinearLayoutManager) shareRecyclerView.getLayoutManager();
                layoutManager.scrollToPosition(0);
            }
        });
        shareRecyclerView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning true consumes the event, so the list ignores touches while a refresh
                // spinner is showing; once refreshing stops, touches pass through again.
                return swipeRefreshWidget.isRefreshing();
            }
        });

    }

    @Override
    public void onRefresh()
    {
        // When offline, the spinner stops, the no-network overlay shows, and the list stays
        // visible only if it already holds items.
        if (!NetUtils.isNetworkAvailable(getActivity()))
        {
            swipeRefreshWidget.setRefreshing(false);
            // If the overlay is already visible, this only re-shows its image; the text and the
            // retry listener from the earlier call stay in place.
            showEmptyNoInterNetBackground(ViewUtil.getString(R.string.no_network));
            if (shareListItems.size() == 0)
            {
                hideRecyclerView();
            } else
            {
                hideEmptyBackground();
                showRecyclerView();
            }
        } else
        {
            // When online, the query starts after one second: the items are cleared, page goes
            // back to 1, and the footer is reset. ProfessorFragment's results come back later
            // through a callback that posts to handler.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    shareListItems.clear();
                    page = 1;
                    queryShareList();
                    hideFooterView();
                    // The wrapper adapter is null until showShareList first builds it, so the
                    // first refresh skips this notify.
                    if (mHeaderAndFooterRecyclerViewAdapter != null)
                    {
                        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
                    }

                }
            }, 1 * 1000);

        }

    }

    /**
     * Subclasses decide when the first load runs; it is called from initData and each time the
     * fragment becomes visible.
     */
    protected abstract void lazyLoad();

    public void showLoadFooterView()
    {
        // The footer states set through RecyclerViewStateUtils are Loading while a page is
        // fetched, Normal to hide it, TheEnd when hasMore is false, and NetWorkError.
        RecyclerViewStateUtils.setFooterViewState(getActivity(),
                shareRecyclerView, shareListItems.size(),
                LoadingFooter.State.Loading, null);

    }

    public void hideFooterView()
    {
        RecyclerViewStateUtils.setFooterViewState(shareRecyclerView,
                LoadingFooter.State.Normal);

    }

    public void showEndFooterView()
    {
        RecyclerViewStateUtils.setFooterViewState(shareRecyclerView,
                LoadingFooter.State.TheEnd);

    }

    public void showErrorFooterView()
    {
        RecyclerViewStateUtils.setFooterViewState(shareRecyclerView,
                LoadingFooter.State.NetWorkError);

    }

    public void showRecyclerView()
    {
        // The list is hidden and shown by changing swipeRefreshWidget's visibility.
        if (swipeRefreshWidget.getVisibility() != View.VISIBLE)
        {
            swipeRefreshWidget.setVisibility(View.VISIBLE);
        }
    }

    public void hideRecyclerView()
    {
        if (swipeRefreshWidget.getVisibility() != View.GONE)
        {
            swipeRefreshWidget.setVisibility(View.GONE);
        }
    }

    /**
     * The text, image and retry listener are set only when the overlay was hidden. Tapping the
     * overlay loads no_internet_gift into the image with Glide (falling back to no_internet on
     * error), starts the spinner, and after 1000 ms hides the overlay, shows the list and calls
     * onRefresh.
     */
    public void showEmptyNoInterNetBackground(String msg)
    {
        mErrorImage.setVisibility(View.VISIBLE);
        if (mEmptyLayout.getVisibility() != View.VISIBLE)
        {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mErrorMessage.setText(msg);
            mErrorMessage.setCompoundDrawables(null, null, null, null);
            mErrorImage
                    .setImageDrawable(
                            ViewUtil.getDrawable(R.mipmap.no_internet));
            mEmptyLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Glide.with(HomeBaseFragment.this)
                            .load(R.mipmap.no_internet_gift)
                            .error(R.mipmap.no_internet).dontAnimate()
                            .into(mErrorImage);
                    swipeRefreshWidget.setRefreshing(true);
                    // 延迟展现刷新效果
                    swipeRefreshWidget.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            hideEmptyBackground();
                            showRecyclerView();
                            HomeBaseFragment.this.onRefresh();
                        }
                    }, 1000);

                }
            });

        }
    }

    /**
     * This follows the same flow as the no-network overlay, but the image is hidden and drawable
     * sits above the message. setBounds is needed because setCompoundDrawables draws nothing
     * without bounds. Unlike the no-network overlay, its retry does not start the spinner before
     * the delayed onRefresh.
     */
    public void showEmptyBackground(String msg, Drawable drawable)
    {
        mErrorImage.setVisibility(View.GONE);
        if (mEmptyLayout.getVisibility() != View.VISIBLE)
        {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mErrorMessage.setText(msg);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            mErrorMessage.setCompoundDrawables(null, drawable, null, null);
            mErrorImage
                    .setImageDrawable(
                            ViewUtil.getDrawable(R.mipmap.no_internet));
            mEmptyLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Glide.with(HomeBaseFragment.this)
                            .load(R.mipmap.no_internet_gift)
                            .error(R.mipmap.no_internet).dontAnimate()
                            .into(mErrorImage);
                    // 延迟展现刷新效果
                    swipeRefreshWidget.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            hideEmptyBackground();
                            showRecyclerView();
                            HomeBaseFragment.this.onRefresh();
                        }
                    }, 1000);

                }
            });

        }
    }

    public void hideEmptyBackground()
    {
        if (mEmptyLayout.getVisibility() != View.GONE)
        {
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 监听滚动的状态
     */
    public EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener()
    {
        // This is called when the list scrolls to its end, and it does nothing while the list is
        // empty. After one second with the Loading footer showing, hasMore decides the outcome:
        // true advances page and queries again, while false shows TheEnd for another second and
        // then hides the footer. For example, after page 1 returns 10 items hasMore is true, so
        // the scroll loads page 2.
        @Override
        public void onLoadNextPage(View view)
        {
            super.onLoadNextPage(view);
            if (shareListItems == null || shareListItems.size() <= 0)
            {
                return;
            }
            showLoadFooterView();
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (hasMore)
                    {
                        page++;
                        queryShareList();
                        hideFooterView();
                        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
                    } else
                    {
                        showEndFooterView();
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                hideFooterView();
                            }
                        }, 1000);
                    }
                }
            }, 1000);
        }
    };

    /**
     * Becoming visible triggers lazyLoad through onVisible, so the first fetch can wait until this
     * page is shown; becoming hidden calls the empty onInvisible hook.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // 可见
        if (isVisibleToUser)
        {
            isVisible = true;
            onVisible();
        }
        // 不可见
        else
        {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible()
    {
        lazyLoad();
    }

    protected void onInvisible()
    {
    }

    /**
     * This renders one banner page. An item with at least one image makes the header visible and
     * passes its first non-null URL to ImageLoadProxy for itemView. Stub entries with an empty
     * image list leave itemView unchanged.
     */
    @Override
    public void fillBannerItem(BGABanner banner, View itemView, Object model, int position)
    {
        if (model != null)
        {
            if (((ShareListItem) model).imageurls.size() != 0)
            {
                headView.setVisibility(View.VISIBLE);
                if (((ShareListItem) model).imageurls.get(0).url != null)
                {
                    ImageLoadProxy
                            .displayImage(
                                    ((ShareListItem) model).imageurls.get(0).url,
                                    (ImageView) itemView,
                                    R.mipmap.message_empty_big);
                }
            }
        }
    }

    @Override
    public void onBannerItemClick(BGABanner banner, View itemView, Object model, int position)
    {
        //点击事件
        Intent intent = new Intent();
        // position indexes bannerImages, the same list ProfessorFragment passes to the banner
        // through setData, so the opened shareid matches the tapped page.
        intent.putExtra("shareId", bannerImages.get(position).shareid);
        intent.setClass(getActivity(), ShareInfoActivity.class);
        getActivity().startActivity(intent);

    }
}
