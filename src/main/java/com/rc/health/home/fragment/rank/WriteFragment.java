/*
 * Loads a paged user ranking for the "write" category from the share API and shows it in the
 * RecyclerView that RankBaseFragment provides. The first visible load (lazyLoad) or a
 * pull-to-refresh (onRefresh) resets page to 1 and calls queryRankList, and scrolling to the end
 * calls it again with the next page while hasMore holds. Each response appends parsed RankUser
 * rows to rankUsers, which the adapter shares, then sends message 1100000 to handler, whose
 * showRankList builds or refreshes the adapter and a header view. Page 1 also fills myrank and
 * fristRankUser, which the header reads.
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

public class WriteFragment extends RankBaseFragment{
    private CircleImageView icon;
    private TextView tv_myrank;
    private TextView tv_name;
    private TextView tv_rule;
    private TextView tv_score;
    private TextView tv_getTop;
    private RelativeLayout topPanel;
    /**
     * Sent as the week argument of the ranking query, as a string ("0").
     */
    private int currentWeek = 0;
    private RankUserListAdapter mAdapter;
    HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;
    String myrank;
    View rankHeadView;
    /**
     * One-based page index: onRefresh resets it to 1 and the scroll listener increments it before
     * each further query.
     */
    int page = 1;
    /**
     * This same list instance is handed to RankUserListAdapter, so clearing or appending here
     * changes what the adapter shows on its next notifyDataSetChanged.
     */
    ArrayList<RankUser> rankUsers = new ArrayList<>();
    /**
     * Top-ranked user split off from page 1; it is assigned only while page is 1 and kept for
     * later pages.
     */
    RankUser fristRankUser;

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
        isPrepared = true;
        lazyLoad();
    }

    @Override
    public void showEmptyBackground(String msg) {
        super.showEmptyBackground(msg);
    }


    @Override
    public void queryRankList() {
        // Arguments are user id, category "write", week, page and a page size of "10"; the
        // callback parses rows and then hands display over to handler.
        ServiceEngine.getInstance().getApiShare().queryUserRanking(DataManager.getUserId(), "write", currentWeek + "", page + "", "10", new ResponseHandler() {
            @Override
            public void onResponse(int statusCode, String errString, JSONObject response) {
                try {
                    if (statusCode == 200) {
                        if (response.getInt("code") == ErrorCode.SUCCESS) {
                            JSONArray jsonArray = response.getJSONArray("data");
                            // A full page of 10 rows means another page may follow; 9 or fewer
                            // ends paging. Removing before adding keeps a single registration,
                            // since RecyclerView would call a listener added twice twice.
                            if (jsonArray.length() >= 10) {
                                hasMore=true;
                                rankRecyclerView.removeOnScrollListener(mOnScrollListener);
                                rankRecyclerView.addOnScrollListener(mOnScrollListener);
                            } else {
                                hasMore=false;
                            }
                            // The first rows of page 1 are special. When
                            // StringUtils.isEmpty(DataManager.getUserId()) is false, row 0 carries "myrank" and
                            // row 1 is the top user. Otherwise row 0 is the top user. With ten
                            // rows in the first case, rows 2 to 9 give 8 list entries.
                            if (page == 1) {
                                int startIndex=1;
                                if (!StringUtils.isEmpty(DataManager.getUserId())) {
                                    myrank = jsonArray.getJSONObject(0).getString("myrank");
                                    startIndex = 1;
                                } else {
                                    startIndex = 0;
                                }
                                fristRankUser = GsonTools.fromJson(jsonArray.get(startIndex).toString(), RankUser.class);

                                // Skips the row(s) already consumed: with startIndex 0 the list
                                // starts at row 1, with startIndex 1 it starts at row 2.
                                for (int i = startIndex == 0 ? 1 : 2; i < jsonArray.length(); i++) {
                                    RankUser rankUser = GsonTools.fromJson(jsonArray.get(i).toString(), RankUser.class);
                                    rankUsers.add(rankUser);
                                }
                            } else {//不是第一页
                                // Later pages carry no special rows, so every row is appended.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    RankUser rankUser = GsonTools.fromJson(jsonArray.get(i).toString(), RankUser.class);
                                    rankUsers.add(rankUser);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // JSON errors such as a missing "data" array or a short page-1 array end up
                    // here, leaving any rows parsed so far in rankUsers.
                    LogUtils.debug("RedCherry", errString);
                }
                // Runs whether or not parsing succeeded, so the spinner always stops and
                // showRankList always runs on whatever rankUsers holds, which may show the empty
                // background.
                swipeRefreshWidget.setRefreshing(false);
                handler.sendEmptyMessage(1100000);
            }
        });
    }



    @Override
    protected void lazyLoad() {
        // A non-empty list counts as already loaded, so becoming visible again does not refetch.
        if (rankUsers.size() != 0) {
            mHasLoadedOnce = true;
        }
        if (isPrepared && isVisible && !mHasLoadedOnce) {
            // Posted so the spinner is switched on after the widget is laid out; onRefresh itself
            // starts the delayed query.
            swipeRefreshWidget.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshWidget.setRefreshing(true);
                }
            });
            onRefresh();
        }
    }

    final void showRankList() {
        // Example: if rankUsers[0].rank is "2", the top user was split out and gets the
        // RankHeadView panel; if it is "1", fristRankUser is put back at index 0 and
        // RankUserManyHeadView is used.
        boolean topUserInPanel = true;
        if (rankUsers.size() != 0) {
            if (!rankUsers.get(0).rank.equals("1")) {
                topUserInPanel = true;
            } else {
                topUserInPanel = false;
            }
            showRecyclerView();
            hideEmptyBackground();
            // The header type is chosen only when the adapter is first built; later calls reuse
            // rankHeadView whatever topUserInPanel is then.
            if (mAdapter == null) {
                if (!topUserInPanel) {
                    rankUsers.add(0, fristRankUser);
                    rankHeadView = new RankUserManyHeadView(ViewUtil.getContext());
                } else {
                    rankHeadView = new RankHeadView(ViewUtil.getContext());
                }
                mAdapter = new RankUserListAdapter(rankUsers, getActivity(),"write");
                mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mAdapter);
                rankRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
            } else {
                // On a later page fristRankUser already heads the list.
                if (!topUserInPanel && rankUsers.get(0) != fristRankUser) {
                    rankUsers.add(0, fristRankUser);
                }
                // Shows the header again after onRefresh hid it while the list was being reloaded.
                rankHeadView.setVisibility(View.VISIBLE);
                mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
            }

            if (!topUserInPanel) {
                tv_myrank = (TextView) rankHeadView.findViewById(R.id.tv_myrank);
                ImageView iv_rule = (ImageView) rankHeadView.findViewById(R.id.iv_rule);
                iv_rule.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogManager.showMessageDialog(getActivity(), "上榜规则", "被关注在100名的用户可以上榜", 0);
                    }
                });
                // With no myrank from page 1 the label is hidden rather than showing a blank rank.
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
                topPanel= (RelativeLayout) rankHeadView.findViewById(R.id.topPanel);
                // With no logged-in user the rank label is hidden; otherwise an empty myrank is
                // shown as "100+" below.
                if(TextUtils.isEmpty(DataManager.getUserId())){
                    tv_myrank.setVisibility(View.GONE);
                }
                if (!StringUtils.isEmpty(myrank)) {
                    tv_myrank.setText("我的排名：" + myrank);
                } else {
                    tv_myrank.setText("我的排名：100+");
                }
                tv_rule = (TextView) rankHeadView.findViewById(R.id.tv_rule);
                tv_score = (TextView) rankHeadView.findViewById(R.id.tv_score);
                tv_getTop = (TextView) rankHeadView.findViewById(R.id.tv_getTop);
                // Count and points come from the split-off top user, so this panel needs
                // fristRankUser set by page 1.
                tv_getTop.setText("贡献数:" + fristRankUser.count);
                tv_score.setText("获得积分:" + fristRankUser.integral);
                tv_rule.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogManager.showMessageDialog(getActivity(), "上榜规则", "总积分前100名的用户可以上榜", 0);
                    }
                });
                // A top user without a username is shown as a fixed prefix followed by their user
                // id.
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
                       Intent intent=new Intent();
                        // Opens the profile only when a top user exists, passing id, name, icon
                        // and points as extras.
                        if(fristRankUser!=null) {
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
            // No rows: show the empty background with a tap-to-refresh message instead of the
            // list.
            showEmptyBackground("没有数据!点击刷新页面");
            hideRecyclerView();
        }
        if (mAdapter != null) {
            // Set on every call; tapping a row opens UserInformationActivity with the same four
            // extras as the top panel.
            mAdapter.setOnItemClickListener(new RankUserListAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, RankUser data) {
                    Intent intent=new Intent();
                    intent.putExtra("userid",data.userid);
                    intent.putExtra("username",data.username);
                    intent.putExtra("usericon",data.usericon);
                    intent.putExtra("integral",data.integral);
                    intent.setClass(getActivity(),UserInformationActivity.class);
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * Created when the fragment is constructed, so showRankList runs on that thread's looper
     * rather than in the network callback.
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

    @Override
    public void onRefresh() {
        // Offline: nothing is requested and the empty background shows the no-connection text.
        if (!NetUtils.isNetworkAvailable(getActivity())) {
            showEmptyBackground(ViewUtil.getString(R.string.no_internet_connection));
            hideRecyclerView();
        } else {
            // After a one-second delay the list is emptied and page reset before querying, so the
            // next response rebuilds from page 1.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rankUsers.clear();
                    page = 1;
                    if(rankHeadView!=null) {
                        // Hidden until showRankList shows it again with fresh data.
                        rankHeadView.setVisibility(View.GONE);
                    }
                    queryRankList();
                    hideFooterView();
                    if(mHeaderAndFooterRecyclerViewAdapter!=null){
                        // Redraws the now-empty list immediately, before the new response arrives.
                        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            }, 1000);

        }


    }

    public void showLoadFooterView() {
        // Passes the current row count along with the Loading state to the footer helper.
        RecyclerViewStateUtils.setFooterViewState(getActivity(), rankRecyclerView, rankUsers.size(), LoadingFooter.State.Loading, null);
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

    //recycler滑动过程中判断FootView的状态
    public EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        // Called by EndlessRecyclerOnScrollListener when the list is scrolled to its end.
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            // Nothing is paged before the first page has rows.
            if (rankUsers == null || rankUsers.size() <= 0) {
                return;
            }
            showLoadFooterView();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After a one-second delay: if the last page was full, fetch the next one;
                    // otherwise show the end footer for one second, then reset it.
                    if(hasMore){
                        page++;
                        queryRankList();
                        hideFooterView();
                        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
                    }else{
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
