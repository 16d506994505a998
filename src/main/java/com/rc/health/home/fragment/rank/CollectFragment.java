/*
 * Shows a paged ranking of shares of the "collect" type in a RecyclerView wrapped by a
 * header/footer adapter. Loading starts in initData through lazyLoad, which runs onRefresh only
 * when the fragment is prepared, visible and still empty. onRefresh clears the list after a
 * one-second delay and calls queryRankList. The response callback appends items to rankShares,
 * updates hasMore and sends a message that handler turns into a showRankList call.
 * mOnScrollListener loads further pages at the list end for as long as hasMore holds.
 */
package com.rc.health.home.fragment.rank;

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

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class CollectFragment extends RankBaseFragment {
    /**
     * Page number sent to the server, starting at 1. It is reset by onRefresh and raised by one
     * per next-page load.
     */
    int page = 1;
    /**
     * Holds every item loaded since the last refresh. Its size chooses between showing the list
     * and the empty background.
     */
    ArrayList<RankShareItem> rankShares = new ArrayList<>();
    private RankShareListAdapter rankShareListAdapter;
    View headView;
    private TextView tv_rule;

    /**
     * Runs showRankList when the what value 1100000 arrives, which queryRankList sends after each
     * response. Any other message is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1100000:
                    showRankList();
                    break;
            }
        }
    };

    HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;
    /**
     * The adapters and head view are built only on the first non-empty result. Later results only
     * notify the existing wrapper, so new pages append below.
     */
    final void showRankList() {

        if (rankShares.size() != 0) {
            showRecyclerView();

            hideEmptyBackground();
            if (rankShareListAdapter == null) {

                // Unlike the adapter, which gets the activity, the head view is built from the
                // context returned by ViewUtil.
                headView = new RankShareHeadView(ViewUtil.getContext());
                rankShareListAdapter = new RankShareListAdapter(rankShares, getActivity(),"collect");
                mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(rankShareListAdapter);
                rankRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
            } else {
                mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
            }
            // The head view was hidden by onRefresh and becomes visible again once items exist.
            headView.setVisibility(View.VISIBLE);
            tv_rule = (TextView) headView.findViewById(R.id.tv_rule);
            // The rule text opens a dialog stating the rule for the collected-count ranking.
            tv_rule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogManager.showMessageDialog(getActivity(), "上榜规则", "文章被收藏数前100篇的文章上榜", 0);
                }
            });
            RecyclerViewUtils.addHeaderView(rankRecyclerView, headView);
        } else {
            // Shown for an empty result and after any failed request, since the callback always
            // sends the message.
            showEmptyBackground("没有数据!点击刷新页面");
            hideRecyclerView();
        }
        if (rankShareListAdapter != null) {

            // The listener is replaced on every display. Tapping an item opens
            // ShareCommentActivity with its shareid under "shareId".
            rankShareListAdapter.setOnItemClickListener(new RankShareListAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, RankShareItem item) {
                    Intent intent = new Intent();
                    intent.putExtra("shareId", item.shareid);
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
        // Registers the paging listener, which full-page responses in queryRankList remove and add
        // again.
        rankRecyclerView.addOnScrollListener(mOnScrollListener);
    }

    @Override
    protected void initData() {
        super.initData();
        // Until this flag is set, lazyLoad returns without loading.
        isPrepared = true;
        lazyLoad();
    }

    @Override
    public void showEmptyBackground(String message) {
        super.showEmptyBackground(message);
    }

    @Override
    public void queryRankList() {
        // Requests 10 "collect" items for the current page. The same count of 10 is the threshold
        // that sets hasMore below.
        ServiceEngine.getInstance().getApiShare().queryShareRanking("collect","1",page+"","10",new ResponseHandler() {
            @Override
            public void onResponse(int statusCode, String message, JSONObject json) {
                try {
                    // A bad status, an unsuccessful code or an exception while parsing leaves
                    // rankShares unchanged. The indicator is still stopped and the list shown
                    // again.
                    if(statusCode == 200){
                        int code = json.getInt("code");
                        if(code == ErrorCode.SUCCESS){
                            JSONArray jsonArray = json.getJSONArray("data");
                            // For example, if page 2 returns 10 items, hasMore stays true and page
                            // 3 is requested on the next scroll. If it returns 4, hasMore turns
                            // false and the end footer appears instead. Removing the listener
                            // before adding it prevents a duplicate registration.
                            if(jsonArray.length()>=10){
                                hasMore = true;
                                rankRecyclerView.removeOnScrollListener(mOnScrollListener);
                                rankRecyclerView.addOnScrollListener(mOnScrollListener);
                            } else{
                                hasMore = false;
                            }

                            for( int i=0;i<jsonArray.length();i++){
                                RankShareItem rankShareItem = GsonTools.fromJson(jsonArray.get(i).toString(), RankShareItem.class);
                                rankShares.add(rankShareItem);
                            }
                        }
                    }
                } catch (Exception e){
                    LogUtils.debug("RedCherry", message);
                }
                swipeRefreshWidget.setRefreshing(false);
                handler.sendEmptyMessage(1100000);
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // A non-empty list marks the data as loaded, so the fragment does not reload each time it
        // becomes visible.
        if (rankShares.size() != 0) {
            mHasLoadedOnce = true;
        }
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }

        // Switching the indicator on is posted to the widget, so it happens after this call
        // returns.
        swipeRefreshWidget.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshWidget.setRefreshing(true);
            }
        });
        onRefresh();
    }


    @Override
    public void onRefresh() {

        // Without a network connection, the fragment shows the no-connection text and skips the
        // request.
        if (!NetUtils.isNetworkAvailable(getActivity())) {
            showEmptyBackground(ViewUtil.getString(R.string.no_internet_connection));
            hideRecyclerView();
        } else {
            // After a one-second delay, the data and page are reset before querying. The notify
            // shows the emptied list until the reply arrives.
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
                    if (mHeaderAndFooterRecyclerViewAdapter != null) {
                        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            }, 1000);
        }

    }



    public void showLoadFooterView() {
        RecyclerViewStateUtils.setFooterViewState(getActivity(), rankRecyclerView, rankShares.size(), LoadingFooter.State.Loading, null);
    }

    public void hideFooterView() {
        RecyclerViewStateUtils.setFooterViewState(rankRecyclerView, LoadingFooter.State.Normal);
    }

    /**
     * 滑动到底部
     */
    public void showEndFooterView() {
        RecyclerViewStateUtils.setFooterViewState(rankRecyclerView, LoadingFooter.State.TheEnd);

    }

    /**
     * 加载出错
     */
    public void showErrorFooterView() {
        RecyclerViewStateUtils.setFooterViewState(rankRecyclerView, LoadingFooter.State.NetWorkError);
    }

    public EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            // An empty list means there is nothing to page past, so neither a footer nor a request
            // follows.
            if(rankShares==null || rankShares.size()<=0){
                return;
            }
            showLoadFooterView();


            // After one second, either the next page is fetched, or with hasMore false the end
            // footer is shown for one second and then returned to normal.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(hasMore){
                        page++;
                        queryRankList();
                        hideFooterView();
                        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
                    } else{
                        showEndFooterView();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideFooterView();
                            }
                        },1000);
                    }

                }
            }, 1000);

        }
    };
}
