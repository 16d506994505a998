/*
 * Shows a paged ranking of users for the "concern" type. queryRankList fetches pages of ten and
 * keeps the leader of page 1 in fristRankUser and the others in rankUsers. initData starts the
 * load through lazyLoad and onRefresh, which resets to page 1 and queries after a one-second
 * delay. Scrolling to the end runs mOnScrollListener, which increments page and queries again.
 * Each response callback sends message 1100000 to handler so that showRankList rebuilds the header
 * and list. The hasMore flag, set from each response's size, decides whether scrolling loads
 * another page or shows the end footer.
 */
package com.rc.health.home.fragment.rank;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rc.health.R;
import com.rc.health.account.activity.UserInformationActivity;
import com.rc.health.data.DataManager;
import com.rc.health.dialog.DialogManager;
import com.rc.health.helper.utils.GsonTools;
import com.rc.health.helper.utils.ImageLoadProxy;
import com.rc.health.helper.utils.RecyclerViewUtils;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.helper.view.CircleImageView;
import com.rc.health.home.adapter.RankUserListAdapter;
import com.rc.health.home.bean.RankUser;
import com.rc.health.home.recyle.EndlessRecyclerOnScrollListener;
import com.rc.health.home.recyle.HeaderAndFooterRecyclerViewAdapter;
import com.rc.health.home.recyle.LoadingFooter;
import com.rc.health.home.recyle.RankHeadView;
import com.rc.health.home.recyle.RankUserManyHeadView;
import com.rc.health.home.recyle.RecyclerViewStateUtils;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.NetUtils;
import com.rc.health.lib.utils.StringUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 关注排行
 */
public class ConcernFragment extends RankBaseFragment {
    private CircleImageView icon;
    private RankUserListAdapter mAdapter;
    private TextView tv_myrank;
    private TextView tv_rule;
    private TextView tv_name;
    private TextView tv_getTop;
    private RelativeLayout topPanel;
    private TextView tv_score;
    //当前星期
    private int currentWeek = 0;
    /**
     * Wraps mAdapter so header and footer views can be added. It stays null until the first
     * non-empty response reaches showRankList, which is why onRefresh checks it before notifying.
     */
    HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;
    /**
     * Its class is picked once, when mAdapter is first built: RankUserManyHeadView if the leader
     * sits in the list, otherwise RankHeadView, which shows the leader as a separate card.
     */
    View rankHeadView;
    /**
     * A 1-based page number sent as a string. Page 1 is parsed differently because it carries
     * myrank and the leader.
     */
    int page = 1;
    /**
     * Handed to RankUserListAdapter. onRefresh clears it and queryRankList appends each page to
     * it.
     */
    ArrayList<RankUser> rankUsers = new ArrayList<>();
    /**
     * Parsed only from page 1. Later pages leave it as it was, so the header keeps showing the
     * same leader.
     */
    RankUser fristRankUser;
    /**
     * Read from element 0 of page 1 only when a user id is known. It is null until then.
     */
    String myrank;
    /**
     * 1100000 is the only message handled. queryRankList sends it after each response, so
     * showRankList runs on this handler's thread and not on the network callback.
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

    final void showRankList() {
        if (rankUsers.size() != 0) {
            // The list is treated as containing the leader when its first parsed user has rank
            // "1". Any other first rank means the leader is shown separately in a RankHeadView
            // card.
            boolean topUserInList = true;
            if (rankUsers.get(0).rank.equals("1")) {
                topUserInList = true;
            } else {
                topUserInList = false;
            }

            showRecyclerView();
            hideEmptyBackground();
            // First non-empty result. The header type and the adapter are created here and reused
            // on later calls.
            if (mAdapter == null) {
                if (topUserInList) {
                    rankUsers.add(0, fristRankUser);
                    rankHeadView = new RankUserManyHeadView(ViewUtil.getContext());
                } else {
                    rankHeadView = new RankHeadView(ViewUtil.getContext());
                }
                mAdapter = new RankUserListAdapter(rankUsers, getActivity(), "concern");
                mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mAdapter);

                rankRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);

            } else {
                // On a later page fristRankUser already heads the list.
                if (topUserInList && rankUsers.get(0) != fristRankUser) {
                    rankUsers.add(0, fristRankUser);
                }
                // onRefresh hides the header while reloading, so it is shown again once new data
                // has arrived.
                rankHeadView.setVisibility(View.VISIBLE);
                mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
            }


            // This header setup runs on every call, so addHeaderView is reached after each page
            // load as well as the first.
            if (topUserInList) {
                tv_myrank = (TextView) rankHeadView.findViewById(R.id.tv_myrank);
                ImageView iv_rule = (ImageView) rankHeadView.findViewById(R.id.iv_rule);
                iv_rule.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogManager.showMessageDialog(getActivity(),
                                "上榜规则", "被关注在100名的用户可以上榜", 0);

                    }
                });
                // The rank line is hidden when no myrank was received, for example when no user id
                // is known.
                if (!StringUtils.isEmpty(myrank)) {
                    tv_myrank.setText("我的排名：" + myrank);
                } else {
                    tv_myrank.setVisibility(View.GONE);
                }
                RecyclerViewUtils.addHeaderView(rankRecyclerView, rankHeadView);

            } else {
                icon = (CircleImageView) rankHeadView.findViewById(R.id.ci_icon);
                tv_myrank = (TextView) rankHeadView.findViewById(R.id.tv_myrank);
                tv_name = (TextView) rankHeadView.findViewById(R.id.tv_name);
                topPanel = (RelativeLayout) rankHeadView.findViewById(R.id.topPanel);
                if (!StringUtils.isEmpty(myrank)) {
                    tv_myrank.setText("我的排名：" + myrank);
                } else {
                    tv_myrank.setVisibility(View.GONE);
                }
                tv_rule = (TextView) rankHeadView.findViewById(R.id.tv_rule);
                tv_score = (TextView) rankHeadView.findViewById(R.id.tv_score);
                tv_getTop = (TextView) rankHeadView.findViewById(R.id.tv_getTop);
                // Count and points come from the separately kept leader, not from the list.
                tv_getTop.setText("关注数:" + fristRankUser.count);
                tv_score.setText("获得积分:" + fristRankUser.integral);


                tv_rule.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogManager.showMessageDialog(getActivity(),
                                "上榜规则", "被关注在100名的用户可以上榜", 0);

                    }
                });
                // Users without a name are shown as a fixed prefix followed by their user id.
                if (TextUtils.isEmpty(fristRankUser.username)) {
                    tv_name.setText("樱桃客" + fristRankUser.userid);
                } else {
                    tv_name.setText(fristRankUser.username);
                }
                ImageLoadProxy.displayImage(fristRankUser.usericon, icon);
                RecyclerViewUtils.addHeaderView(rankRecyclerView, rankHeadView);
                topPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        if (fristRankUser != null) {
                            intent.putExtra("userid", fristRankUser.userid);
                            intent.putExtra("username", fristRankUser.username);
                            intent.putExtra("usericon", fristRankUser.usericon);
                            intent.putExtra("integral", fristRankUser.integral);
                            intent.setClass(getActivity(), UserInformationActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }

        } else {
            // An empty list swaps the list for a message.
            showEmptyBackground("没有数据!点击刷新页面");
            hideRecyclerView();
        }
        if (null != mAdapter) {
            // Set again on every call once the adapter exists. Each tap opens the tapped user's
            // profile with the same extras as the leader card.
            mAdapter.setOnItemClickListener(new RankUserListAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, RankUser item) {
                    Intent intent = new Intent();
                    intent.putExtra("userid", item.userid);
                    intent.putExtra("username", item.username);
                    intent.putExtra("usericon", item.usericon);
                    intent.putExtra("integral", item.integral);
                    intent.setClass(getActivity(), UserInformationActivity.class);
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
        // Registered here for the first page. queryRankList removes and re-adds it, so it never
        // ends up registered twice.
        rankRecyclerView.addOnScrollListener(mOnScrollListener);
    }

    @Override
    protected void initData() {
        super.initData();
        // isPrepared must be set before lazyLoad, or its guard would return without loading.
        isPrepared = true;
        lazyLoad();
    }

    @Override
    public void showEmptyBackground(String message) {
        super.showEmptyBackground(message);
    }

    /**
     * 查询排行榜数据
     */
    @Override
    public void queryRankList() {
        // Arguments are the current user id, the ranking type, currentWeek, page and a page size
        // of "10". The callback both parses the data and triggers display.
        ServiceEngine.getInstance().getApiShare().queryUserRanking(DataManager.getUserId(), "concern", currentWeek + "", page + "", "10", new ResponseHandler() {
            @Override
            public void onResponse(int statusCode, String message, JSONObject result) {
                try {
                    // When the status is not 200 or the code is not SUCCESS, rankUsers is left
                    // unchanged, but refreshing still stops and showRankList still runs below.
                    if (statusCode == 200) {
                        int code = result.getInt("code");
                        if (code == ErrorCode.SUCCESS) {
                            JSONArray data = result.getJSONArray("data");

                            // A full page suggests more may follow. Ten elements set hasMore to
                            // true; seven set it to false, so the next scroll to the end shows the
                            // end footer.
                            if (data.length() >= 10) {
                                hasMore = true;
                                rankRecyclerView.removeOnScrollListener(mOnScrollListener);
                                rankRecyclerView.addOnScrollListener(mOnScrollListener);
                            } else {
                                hasMore = false;
                            }
                            if (page == 1) {
                                int startIndex = 0;
                                // When a user id is known, element 0 holds only the caller's rank
                                // and the ranked users begin at index 1.
                                if (!StringUtils.isEmpty(DataManager.getUserId())) {
                                    myrank = data.getJSONObject(0).getString("myrank");
                                    startIndex = 1;
                                }
                                // The first user is kept apart from rankUsers, and the loop below
                                // starts one past it. Example: with startIndex 1 and 10 elements,
                                // index 0 gives myrank, index 1 becomes fristRankUser, and indexes
                                // 2 to 9 add 8 users.
                                fristRankUser = GsonTools.fromJson(data.get(startIndex).toString(), RankUser.class);
                                int i = 1;
                                if (startIndex == 0) {
                                    i = 1;
                                } else {
                                    i = 2;
                                }
                                for (; i < data.length(); i++) {

                                    RankUser rankUser = GsonTools.fromJson(data.get(i).toString(), RankUser.class);
                                    rankUsers.add(rankUser);
                                }
                            } else {
                                // Later pages have no rank or leader entry, so every element is
                                // appended.
                                for (int i = 0; i < data.length(); i++) {
                                    RankUser rankUser = GsonTools.fromJson(data.get(i).toString(), RankUser.class);
                                    rankUsers.add(rankUser);
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    // Any parse failure, such as a missing key or an empty data array on page 1,
                    // is only logged with the server message. Display still proceeds.
                    LogUtils.debug("RedCherry", message);
                }
                swipeRefreshWidget.setRefreshing(false);
                // Sent whatever the outcome, so the list view always reflects the current state of
                // rankUsers.
                handler.sendEmptyMessage(1100000);
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // Data already present counts as loaded, so a visibility change does not refetch it.
        if (rankUsers.size() != 0) {
            mHasLoadedOnce = true;
        }
        // Loads only once the view is prepared, the fragment is visible and nothing has been
        // loaded yet.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }

        // Posted so the spinner is switched on from the widget's message queue rather than during
        // the current call.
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
        // Without a connection nothing is cleared; the list is hidden behind a message.
        if (!NetUtils.isNetworkAvailable(getActivity())) {
            showEmptyBackground(ViewUtil.getString(R.string.no_internet_connection));
            hideRecyclerView();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The reset runs after a one-second delay. Clearing and resetting page first
                    // means the response is parsed as a fresh page 1.
                    rankUsers.clear();
                    page = 1;
                    if (rankHeadView != null) {
                        rankHeadView.setVisibility(View.GONE);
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

    /**
     * Passes the current item count together with the Loading state.
     */
    public void showLoadFooterView() {
        RecyclerViewStateUtils.setFooterViewState(getActivity(),
                rankRecyclerView, rankUsers.size(), LoadingFooter.State.Loading, null);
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


    /**
     * 滚动监听
     */
    public EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            // An empty list means the first page is still missing or failed, so no next page is
            // requested.
            if (rankUsers != null && rankUsers.size() > 0) {
                showLoadFooterView();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // hasMore reflects the last response. The query runs before the footer is
                        // hidden, but its result arrives later through handler.
                        if (hasMore) {
                            page++;
                            queryRankList();
                            hideFooterView();
                            mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
                        } else {
                            showEndFooterView();
                            // The end footer is shown for one second and then reset to Normal, so
                            // it does not stay at the bottom of the list.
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
}
