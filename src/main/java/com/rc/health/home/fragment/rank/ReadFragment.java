/*
 * Shows a paged list of ranked shares, requested with the ranking type "read", in a RecyclerView
 * that is wrapped by a header-and-footer adapter. initData marks the fragment prepared and calls
 * lazyLoad. When the fragment is visible and nothing has loaded yet, lazyLoad starts the refresh
 * spinner and calls onRefresh. onRefresh clears the list, resets the page and, after a one second
 * delay, calls queryRankList. Each response appends items, updates hasMore and posts a message
 * that runs showRankList. Scrolling to the end asks for the next page through the same query path,
 * so rankShares, page and hasMore are shared by every step.
 */
package com.rc.health.home.fragment.rank;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.rc.health.R;
import com.rc.health.dialog.DialogManager;
import com.rc.health.helper.utils.GsonTools;
import com.rc.health.helper.utils.RecyclerViewUtils;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.home.activity.ShareCommentActivity;
import com.rc.health.home.adapter.RankShareListAdapter;
import com.rc.health.home.bean.RankShareItem;
import com.rc.health.home.recyle.EndlessRecyclerOnScrollListener;
import com.rc.health.home.recyle.HeaderAndFooterRecyclerViewAdapter;
import com.rc.health.home.recyle.LoadingFooter;
import com.rc.health.home.recyle.RankShareHeadView;
import com.rc.health.home.recyle.RecyclerViewStateUtils;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.NetUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class ReadFragment extends RankBaseFragment {

    View headView;

    private RankShareListAdapter rankShareListAdapter;
    private TextView tv_rule;

    /**
     * One-based page number sent with each query; onRefresh resets it to 1 and the scroll listener
     * increments it.
     */
    int page = 1;
    /**
     * Every page is appended here; the adapter is built from this list once, and later loads only
     * call notifyDataSetChanged.
     */
    ArrayList<RankShareItem> rankShares = new ArrayList<>();

    /**
     * Runs showRankList on this handler's looper when a query completes; 1100000 is the only code
     * it acts on, and any other message is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1100000:
                    showRankList();
                    break;
            }
        }
    };

    HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;

    /**
     * On the first non-empty load this builds the header view, the list adapter and its
     * header/footer wrapper; later loads only notify the wrapper. Every non-empty call looks up
     * the rule text again, sets its click listener and adds the header. An empty list shows the
     * empty background with a tap-to-refresh prompt. The item click listener is set whenever an
     * adapter exists, even in the empty branch after an earlier load.
     */
    final void showRankList() {


        if (rankShares.size() != 0) {
            showRecyclerView();
            hideEmptyBackground();
            if (rankShareListAdapter == null) {
                headView = new RankShareHeadView(getActivity());
                rankShareListAdapter = new RankShareListAdapter(rankShares, getActivity(),"read");
                mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(rankShareListAdapter);
                rankRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
            } else {
                mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
            }
            // onRefresh hides the header while data reloads, so it is made visible again here.
            headView.setVisibility(View.VISIBLE);
            tv_rule = (TextView) headView.findViewById(R.id.tv_rule);
            tv_rule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog states the ranking rule: the 100 articles with the most
                    // favourites appear on the list.
                    DialogManager.showMessageDialog(getActivity(), "上榜规则", "文章被收藏数前100篇的文章上榜",0);
                }
            });
            RecyclerViewUtils.addHeaderView(rankRecyclerView, headView);
        } else {
            showEmptyBackground("没有数据!点击刷新页面");
            hideRecyclerView();
        }

        if (rankShareListAdapter != null) {
            rankShareListAdapter.setOnItemClickListener(new RankShareListAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, RankShareItem rankShare) {
                    Intent intent = new Intent();
                    // Opens the comment screen for the tapped share by its shareid.
                    intent.putExtra("shareId", rankShare.shareid);
                    intent.setClass(getActivity(), ShareCommentActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        rankRecyclerView.addOnScrollListener(mOnScrollListener);
    }

    @Override
    protected void initData() {
        super.initData();
        // lazyLoad proceeds only when isPrepared is set and the base class reports the fragment
        // visible.
        isPrepared = true;
        lazyLoad();

    }

    @Override
    public void showEmptyBackground(String refreshButtonText) {
        super.showEmptyBackground(refreshButtonText);
    }

    @Override
    public void queryRankList() {
        // Requests ten items per page; the check against 10 below depends on that size.
        ServiceEngine.getInstance().getApiShare().queryShareRanking("read", "1", page + "", "10", new ResponseHandler() {
            @Override
            public void onResponse(int statusCode, String responseString, JSONObject jsonObject) {
                try {
                    if (statusCode == 200 && jsonObject.getInt("code") == ErrorCode.SUCCESS) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // A full page suggests that more may follow; for example, 7 items sets
                        // hasMore false. The listener is removed before it is added again, so it
                        // is never registered twice.
                        if (jsonArray.length() >= 10) {
                            hasMore = true;
                            rankRecyclerView.removeOnScrollListener(mOnScrollListener);
                            rankRecyclerView.addOnScrollListener(mOnScrollListener);
                        } else {
                            hasMore = false;
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Items are parsed and appended one at a time, so a failure partway
                            // through keeps the items already added.
                            RankShareItem rankShare = GsonTools.fromJson(jsonArray.get(i)
                                    .toString(), RankShareItem.class);
                            rankShares.add(rankShare);
                        }
                    }
                } catch (Exception e) {
                    // A bad status code only skips the parsing, while a JSON or parsing error is
                    // logged with the raw response; both cases fall through to the steps below.
                    LogUtils.debug("RedCherry", responseString);
                }
                // The spinner stops and the list is redrawn after every response, so a failed
                // first load shows the empty background.
                swipeRefreshWidget.setRefreshing(false);
                handler.sendEmptyMessage(1100000);
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // Items that are already loaded mark the fragment as loaded, so it does not reload when it
        // becomes visible again.
        if (rankShares.size() != 0) {
            mHasLoadedOnce = true;
        }
        if (isPrepared && isVisible && !mHasLoadedOnce) {
            // The spinner start is posted to the widget's queue rather than set directly.
            swipeRefreshWidget.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshWidget.setRefreshing(true);
                }
            });
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Without a connection no request is made, and the no-connection text is shown in place of
        // the list.
        if (!NetUtils.isNetworkConnected(getActivity())) {
            showEmptyBackground(ViewUtil.getString(R.string.no_internet_connection));
            hideRecyclerView();
        } else {
            // After one second the list is cleared and page is set back to 1 before the query.
            // Notifying the adapter then shows the cleared list while the request is still
            // running.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rankShares.clear();
                    // A refresh reloads the list from the first page
                    page = 1;
                    if (headView != null) {
                        headView.setVisibility(View.GONE);
                    }
                    queryRankList();
                    hideFooterView();
                    if (mHeaderAndFooterRecyclerViewAdapter != null)
                        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
                }
            }, 1000);
        }
    }

    /**
     * Acts only when the list has items. It shows the loading footer, then after one second either
     * requests the next page (for example, page 1 becomes 2) or shows the end footer and hides it
     * one second later.
     */
    public EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            if (rankShares != null && rankShares.size() > 0) {
                showLoadFooterView();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hasMore) {
                            page++;
                            queryRankList();
                            hideFooterView();
                            // The adapter is notified with the current data; new items arrive
                            // later through the handler.
                            mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
                        } else {
                            showEndFooterView();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideFooterView();
                                }
                            }, 1000);
                        }
                    }
                }, 1000);
            }
        }
    };

    /**
     * Unlike the other footer helpers, the loading state also passes the current item count.
     */
    public void showLoadFooterView() {
        RecyclerViewStateUtils.setFooterViewState(getActivity(), rankRecyclerView, rankShares
                .size(), LoadingFooter.State.Loading, null);
    }

    public void hideFooterView() {
        RecyclerViewStateUtils.setFooterViewState(rankRecyclerView, LoadingFooter.State.Normal);
    }

    public void showEndFooterView() {
        RecyclerViewStateUtils.setFooterViewState(rankRecyclerView, LoadingFooter.State.TheEnd);
    }

    public void showErrorFooterView() {
        RecyclerViewStateUtils.setFooterViewState(rankRecyclerView, LoadingFooter.State.NetWorkError);
    }
}
