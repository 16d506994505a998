/*
 * Shows paged search results for the keyword the activity was launched with. initData calls
 * queryShareList, which asks the share API for ten items of searchKey at a time. Its callback
 * appends parsed items to shareListItems, updates hasMore and posts message 1100000, so that
 * ShareListHandler calls showShareList to build or refresh the adapters. LoadMoreListener,
 * attached only after a full first page, bumps page and queries again. No results or no network
 * replace the list with a placeholder that reloads when tapped.
 */
package com.rc.health.home.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rc.health.R;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.helper.utils.GsonTools;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.home.adapter.ShareAdapter;
import com.rc.health.home.bean.ShareListItem;
import com.rc.health.home.recyle.EndlessRecyclerOnScrollListener;
import com.rc.health.home.recyle.HeaderAndFooterRecyclerViewAdapter;
import com.rc.health.home.recyle.LoadingFooter;
import com.rc.health.home.recyle.RecyclerItemClickListener;
import com.rc.health.home.recyle.RecyclerViewStateUtils;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.NetUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity {
    protected ImageView mErrorImage;
    String searchKey;
    private ShareAdapter mAdapter;
    private FrameLayout mEmptyLayout;
    private TextView mErrorMessage;
    private TextView et_search;
    private ImageView iv_back;
    private TextView btn_search;
    SwipeRefreshLayout swipe_refresh_widget;
    /**
     * Wraps mAdapter to host the loading footer; stays null until the first non-empty page, and
     * LoadMoreListener calls notifyDataSetChanged on it after each next-page request.
     */
    HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;
    /**
     * True only when the last response held exactly ten items; with 20 results, page 2 returns 10
     * and keeps it true, page 3 returns 0 and sets it false, so the end footer is shown.
     */
    boolean hasMore;
    /**
     * One-based page number sent with each query; only LoadMoreListener advances it, and nothing
     * here resets it.
     */
    int page = 1;
    RecyclerView searchRecycleView;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * Accumulates items across pages; ShareAdapter is given this same list, so appended items
     * appear after a notify without rebuilding the adapter.
     */
    ArrayList<ShareListItem> shareListItems = new ArrayList<>();
    /**
     * Created in a field initializer, so it delivers to the thread that constructs the activity;
     * queryShareList's callback reaches the views only through it.
     */
    Handler handler = new ShareListHandler(this);

    /**
     * Called only via ShareListHandler. An empty list shows the placeholder; the first non-empty
     * call creates and attaches both adapters; later calls only notify ShareAdapter, relying on it
     * sharing shareListItems.
     */
    final void showShareList() {
        if (shareListItems.size() == 0) {
            showEmptyBackground("\u6ca1\u6709\u6570\u636e", ViewUtil.getDrawable(R.mipmap.ic_empty));
            hideRecyclerView();
        } else if (mAdapter == null) {
            mAdapter = new ShareAdapter(shareListItems, this);
            mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mAdapter);
            searchRecycleView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_search_result;
    }

    @Override
    protected void initView() {
        // The search term comes from the "key" extra (typed) or "keyWord" (history and hot-word
        // chips) and is sent with every page request.
        searchKey = getIntent().getStringExtra(getIntent().hasExtra("key") ? "key" : "keyWord");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_search = (TextView) findViewById(R.id.et_search);
        btn_search = (TextView) findViewById(R.id.btn_search);
        et_search.setText(searchKey);
        mEmptyLayout = (FrameLayout) findViewById(R.id.emptydeault_layout);
        mErrorMessage = (TextView) findViewById(R.id.errorMessage);
        mErrorImage = (ImageView) findViewById(R.id.empty_src);
        swipe_refresh_widget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        // Pull-to-refresh is off; the widget is kept as the list container whose visibility is
        // toggled and whose spinner the no-network retry shows.
        swipe_refresh_widget.setEnabled(false);

        searchRecycleView = (RecyclerView) findViewById(R.id.searchList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        searchRecycleView.setLayoutManager(manager);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(this, SearchActivity.class);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void initEvent() {
        // The search button and back arrow both reopen SearchActivity without a keyword, while
        // tapping the search text (below) carries searchKey along as keyWord.
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SearchResultActivity.this, SearchActivity.class);
                startActivity(intent);
                finish();
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SearchResultActivity.this, SearchActivity.class);
                startActivity(intent);
                finish();
            }
        });

        searchRecycleView.addOnItemTouchListener(new RecyclerItemClickListener(this) {
            @Override
            protected void onItemClick(View vh, int position) {
                Intent intent = new Intent();
                intent.setClass(SearchResultActivity.this,ShareInfoActivity.class);
                // The touch position indexes shareListItems directly; the item goes in as an
                // extra, so ShareListItem must be Serializable or Parcelable.
                intent.putExtra("share",shareListItems.get(position));
                startActivity(intent);

            }
        });

        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra("keyWord",searchKey);
                intent.setClass(SearchResultActivity.this, SearchActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // Also rerun by both placeholder taps; page and shareListItems are not reset, so a retry
        // asks for the current page again.
        queryShareList();
    }

    public EndlessRecyclerOnScrollListener mOnScrollListener = new LoadMoreListener(this);

    @Override
    protected void initComplete() {

    }


    public void showLoadFooterView() {
        RecyclerViewStateUtils.setFooterViewState(this, searchRecycleView, shareListItems.size(), LoadingFooter.State.Loading, null);
    }


    public void hideFooterView() {
        RecyclerViewStateUtils.setFooterViewState(searchRecycleView, LoadingFooter.State.Normal);
    }

    public void showEndFooterView() {
        RecyclerViewStateUtils.setFooterViewState(searchRecycleView, LoadingFooter.State.TheEnd);
    }

    public void showErrorFooterView() {
        RecyclerViewStateUtils.setFooterViewState(searchRecycleView, LoadingFooter.State.NetWorkError);
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    final void queryShareList() {
        // Without a network no request is sent and no message is posted, so showShareList is not
        // called; the placeholder replaces the list instead.
        if (!NetUtils.isNetworkAvailable(this)) {
            showEmptyNoInterNetBackground(ViewUtil.getString(R.string.no_internet_connection));
            hideRecyclerView();
            return;
        }


        // The last two arguments are the page number and a page size of 10, which the length check
        // below depends on; the three leading filters are passed empty.
        ServiceEngine.getInstance().getApiShare().queryShareList("", "", "", searchKey, page + "", "10", new ResponseHandler() {

            @Override
            public void onResponse(int statusCode, String statusDescription, JSONObject jsonObject) {
                try {
                    // Both the HTTP status and the body's code must signal success; otherwise
                    // nothing is appended, but the message at the end is still sent.
                    if (statusCode == 200 && jsonObject.getInt("code") == ErrorCode.SUCCESS) {
                        JSONArray jarry = jsonObject.getJSONArray("data");
                        if (jarry.length() == 10) {
                            hasMore = true;
                            // Adding the scroll listener only for page 1 keeps it from being
                            // registered twice; a first page under ten items never attaches it, so
                            // no load-more happens.
                            if (page == 1) {
                                searchRecycleView.addOnScrollListener(mOnScrollListener);
                            }
                        } else {
                            hasMore = false;
                        }
                        for (int i = 0; i < jarry.length(); i++) {
                            // Each element is round-tripped through its JSON text into a
                            // ShareListItem; an exception ends the loop, keeps items already added
                            // and is only logged.
                            ShareListItem item = GsonTools.fromJson(jarry.get(i).toString(), ShareListItem.class);
                            shareListItems.add(item);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.printError("HealthApp", e);
                }
                // Sent after success, failure or a caught exception alike, so the list or the
                // empty placeholder is redrawn through the handler.
                handler.sendEmptyMessage(1100000);
            }
        });
    }

    public void showRecyclerView() {
        if (swipe_refresh_widget.getVisibility() != View.VISIBLE) {
            swipe_refresh_widget.setVisibility(View.VISIBLE);
        }
    }


    public void hideRecyclerView() {
        if (swipe_refresh_widget.getVisibility() != View.GONE) {
            swipe_refresh_widget.setVisibility(View.GONE);
        }
    }

    /**
     * Message, image and click handler are set only when the placeholder is not already visible,
     * so a repeat call keeps the first setup. A tap plays the animated image, starts the spinner,
     * and after one second shows the list and reruns initData.
     */
    public void showEmptyNoInterNetBackground(String errorMessage) {
        mErrorImage.setVisibility(View.VISIBLE);
        if (mEmptyLayout.getVisibility() != View.VISIBLE) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mErrorMessage.setText(errorMessage);
            // Clears any top drawable left by showEmptyBackground.
            mErrorMessage.setCompoundDrawables(null, null, null, null);
            mErrorImage.setImageDrawable(ViewUtil.getDrawable(R.mipmap.no_internet));
            mEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Glide.with(SearchResultActivity.this).load(R.mipmap.no_internet_gift).error(R.mipmap.no_internet).dontAnimate().into(mErrorImage);
                    swipe_refresh_widget.setRefreshing(true);
                    swipe_refresh_widget.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideEmptyBackground();
                            showRecyclerView();
                            initData();
                        }
                    }, 1000);

                }
            });
        }
    }

    public void showEmptyBackground(String errorMessage, Drawable topDrawable) {
        mErrorImage.setVisibility(View.GONE);
        if (mEmptyLayout.getVisibility() != View.VISIBLE) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mErrorMessage.setText(errorMessage);
            // setCompoundDrawables draws with the drawable's own bounds, so without setting them
            // to its minimum size the icon would have zero size.
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            mErrorMessage.setCompoundDrawables(null, topDrawable, null, null);
            mErrorImage.setImageDrawable(ViewUtil.getDrawable(R.mipmap.no_internet));
            mEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Glide.with(SearchResultActivity.this).load(R.mipmap.no_internet_gift).error(R.mipmap.no_internet).dontAnimate().into(mErrorImage);

                    // Unlike the no-network retry, this path does not start the refresh spinner.
                    swipe_refresh_widget.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideEmptyBackground();
                            showRecyclerView();
                            initData();
                        }
                    }, 1000);

                }
            });
        }
    }

    public void hideEmptyBackground() {
        if (mEmptyLayout.getVisibility() != View.GONE) {
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

}
