/*
 * Shows a paged ranking list fetched with the "exchange" type. queryRankList requests ten entries
 * per page and parses them into rankUsers and a separately held top user. It then posts a message
 * so handler calls showRankList, which builds or refreshes the adapter and a header view.
 * onRefresh resets to page 1 after a one-second delay, while the scroll listener's onLoadNextPage
 * advances page when hasMore is set. rankUsers, page, hasMore, myrank and fristRankUser are shared
 * by these paths, so each response appends to whatever the last refresh left in the list.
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

public class ExchangeFragment extends RankBaseFragment {


    /**
     * Sent as the week argument of every query; nothing here changes it from 0.
     */
    private int currentWeek = 0;
    private RankUserListAdapter mAdapter;
    HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;
    View rankHeadView;
    /**
     * 1-based page number sent with each query; onRefresh resets it to 1 and only the scroll
     * listener increments it.
     */
    int page = 1;
    /**
     * Collects users across pages and is passed to the adapter by reference, so later additions
     * show after notifyDataSetChanged without building a new adapter.
     */
    ArrayList<RankUser> rankUsers=new ArrayList<>();
    private CircleImageView icon;
    private TextView tv_myrank;
    private RelativeLayout topPanel;
    private TextView tv_name;
    /**
     * Rank string read from the first entry of page 1 for logged-in users; for guests it is not
     * updated and keeps its previous value.
     */
    String myrank;
    /**
     * Top user parsed on page 1; showRankList either inserts it at the head of rankUsers or shows
     * it in its own header panel.
     */
    RankUser fristRankUser;
    private TextView tv_rule;
    private TextView tv_score;
    private TextView tv_getTop;

    /**
     * Called only through handler after a response. When the first listed user's rank is "1",
     * fristRankUser is put at index 0 and a RankUserManyHeadView is used. Otherwise a RankHeadView
     * shows fristRankUser's name, icon, count and integral. The header type is fixed when the
     * adapter is first created, and later calls reuse rankHeadView. An empty list shows the empty
     * background instead.
     */
    final void showRankList() {
        boolean topUserInList;
        if (rankUsers.size() != 0) {
            if(rankUsers.get(0).rank.equals("1")){
                topUserInList=true;
            }else {
                topUserInList=false;
            }
            showRecyclerView();
            hideEmptyBackground();
            // On the first non-empty response the adapter and header wrapper are created once;
            // every later page and refresh reuses them.
            if (mAdapter == null) {
                if(topUserInList){
                    rankUsers.add(0,fristRankUser);
                    rankHeadView = new RankUserManyHeadView(getActivity());
                }else {
                    rankHeadView = new RankHeadView(getActivity());
                }
                mAdapter = new RankUserListAdapter(rankUsers, getActivity(),"exchange");
                mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mAdapter);
                rankRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
            } else {
                // On a later page fristRankUser already heads the list.
                if(topUserInList && rankUsers.get(0) != fristRankUser){
                    rankUsers.add(0,fristRankUser);
                }
                // Made visible again because onRefresh hides it while the list reloads.
                rankHeadView.setVisibility(View.VISIBLE);
                mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
            }
            if(topUserInList){
                tv_myrank = (TextView) rankHeadView.findViewById(R.id.tv_myrank);
                ImageView iv_rule=(ImageView)rankHeadView.findViewById(R.id.iv_rule);
                iv_rule.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogManager.showMessageDialog(getActivity(), "上榜规则", "兑换数100名的用户可以上榜", 0);
                    }
                });
                // An empty myrank hides the rank line in this header.
                if (!StringUtils.isEmpty(myrank)) {
                    tv_myrank.setText("我的排名：" + myrank);
                } else {
                    tv_myrank.setVisibility(View.GONE);
                }
                RecyclerViewUtils.addHeaderView(rankRecyclerView, rankHeadView);
            }else {
                icon = (CircleImageView) rankHeadView.findViewById(R.id.ci_icon);
                tv_myrank = (TextView) rankHeadView.findViewById(R.id.tv_myrank);
                tv_name = (TextView) rankHeadView.findViewById(R.id.tv_name);
                topPanel=(RelativeLayout)rankHeadView.findViewById(R.id.topPanel);
                // Without a user id the rank line is hidden; its text is still set below but stays
                // invisible.
                if(TextUtils.isEmpty(DataManager.getUserId())){
                    tv_myrank.setVisibility(View.GONE);
                }
                if (!StringUtils.isEmpty(myrank)) {
                    tv_myrank.setText("我的排名：" + myrank);
                } else {
                    // With no myrank the rank line falls back to a fixed text rather than being
                    // hidden as in the other header.
                    tv_myrank.setText("我的排名：100+");
                }
                tv_rule = (TextView) rankHeadView.findViewById(R.id.tv_rule);
                tv_score = (TextView) rankHeadView.findViewById(R.id.tv_score);
                tv_getTop=(TextView) rankHeadView.findViewById(R.id.tv_getTop);
                tv_getTop.setText("兑换数:"+fristRankUser.count);
                tv_score.setText("获得积分:"+fristRankUser.integral);

                tv_rule.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogManager.showMessageDialog(getActivity(), "上榜规则", "兑换数100名的用户可以上榜", 0);

                    }
                });

                // An empty username falls back to a fixed prefix followed by the user id.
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
                        if(fristRankUser!=null){
                            intent.putExtra("userid",fristRankUser.userid);
                            intent.putExtra("username",fristRankUser.username);
                            intent.putExtra("usericon",fristRankUser.usericon);
                            intent.putExtra("integral",fristRankUser.integral);
                            intent.setClass(getActivity(), UserInformationActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }

        } else {
            showEmptyBackground("没有数据!点击刷新页面");
            hideRecyclerView();
        }
        // Rebinds the item click on each call, so every row opens UserInformationActivity with
        // that row's id, name, icon and integral.
        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(new RankUserListAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, RankUser data) {
                    Intent intent=new Intent();
                    intent.putExtra("userid",data.userid);
                    intent.putExtra("username",data.username);
                    intent.putExtra("usericon",data.usericon);
                    intent.putExtra("integral",data.integral);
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
        rankRecyclerView.addOnScrollListener(mOnScrollListener);

    }

    @Override
    protected void initData() {
        super.initData();
        // Marks the view as ready so lazyLoad can start the first refresh once the fragment is
        // also visible.
        isPrepared = true;
        lazyLoad();

    }

    @Override public void showEmptyBackground(String msg) {
        super.showEmptyBackground(msg);
    }

    /**
     * Bound to the Looper of the thread that creates the fragment, so the response callback's
     * message runs showRankList on that thread. Only the what value 1100000 is handled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1100000:
                    showRankList();
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    public void queryRankList() {
        ServiceEngine.getInstance().getApiShare().queryUserRanking(DataManager.getUserId(), "exchange", currentWeek + "", page + "", "10", new ResponseHandler() {
            @Override
            public void onResponse(int code, String info, JSONObject json) {
                try {
                    if (code == 200) {
                        int startIndex;
                        int dataCode = json.getInt("code");
                        if (dataCode == ErrorCode.SUCCESS) {
                            JSONArray data = json.getJSONArray("data");
                            if(data.length()>=10){
                                hasMore = true;
                                // Removing before adding keeps the scroll listener registered only
                                // once, even after many full pages.
                                rankRecyclerView.removeOnScrollListener(mOnScrollListener);
                                rankRecyclerView.addOnScrollListener(mOnScrollListener);
                            }else{
                                hasMore = false;
                            }
                            if (page == 1){
                                // a logged-in user's first entry carries "myrank"
                                if(!StringUtils.isEmpty(DataManager.getUserId())){
                                    myrank=data.getJSONObject(0).getString("myrank");
                                    startIndex=1;
                                }else {
                                    startIndex=0;
                                }
                                fristRankUser=GsonTools.fromJson(data.get(startIndex).toString(), RankUser.class);
                                for (int i = startIndex == 0 ? 1 : 2; i < data.length(); i++) {
                                    RankUser mRankUser = GsonTools.fromJson(data.get(i).toString(), RankUser.class);
                                    rankUsers.add(mRankUser);
                                }
                            } else {
                                for (int i = 0; i < data.length(); i++) {
                                    RankUser mRankUser = GsonTools.fromJson(data.get(i).toString(), RankUser.class);
                                    rankUsers.add(mRankUser);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure, such as a missing key or an empty data array on page 1,
                    // only logs info; users parsed before the failure stay in rankUsers.
                    LogUtils.debug("RedCherry", info);
                }
                // Runs whether or not parsing succeeded, so the spinner stops and showRankList
                // runs, showing the empty background if nothing was added.
                swipeRefreshWidget.setRefreshing(false);
                handler.sendEmptyMessage(1100000);
            }
        });

    }

    @Override
    protected void lazyLoad() {
        // A non-empty list counts as already loaded, so becoming visible again does not trigger a
        // reload.
        if(rankUsers.size()!=0){
            mHasLoadedOnce=true;
        }
        // Needs all three: prepared by initData, visible, and not yet loaded.
        if (isPrepared && isVisible && !mHasLoadedOnce) {
            swipeRefreshWidget.post(new Runnable() {
                @Override public void run() {
                    swipeRefreshWidget.setRefreshing(true);
                }
            });
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Without a network the list is hidden, the empty background shows the no-connection text,
        // and no query is made.
        if (!NetUtils.isNetworkAvailable(getActivity())) {
            showEmptyBackground(ViewUtil.getString(R.string.no_internet_connection));
            hideRecyclerView();
        } else {
            // After a one-second delay the list is cleared and page reset before querying, so the
            // response repopulates from scratch; the header stays hidden until showRankList shows
            // it again.
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    rankUsers.clear();
                    page = 1;
                    if(rankHeadView!=null){
                        rankHeadView.setVisibility(View.GONE);
                    }
                    queryRankList();
                    hideFooterView();
                    if(mHeaderAndFooterRecyclerViewAdapter!=null){
                        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            }, 1000);
        }
    }
    /**
     * Passes the current list size to the footer helper together with the Loading state.
     */
    public void showLoadFooterView(){
        RecyclerViewStateUtils.setFooterViewState(getActivity(), rankRecyclerView, rankUsers.size(), LoadingFooter.State.Loading, null);
    }

    public void hideFooterView() {
        RecyclerViewStateUtils.setFooterViewState(rankRecyclerView, LoadingFooter.State.Normal);
    }

    public void showEndFooterView() {
        RecyclerViewStateUtils.setFooterViewState(rankRecyclerView, LoadingFooter.State.TheEnd);
    }

    public void  showErrorFooterView() {
        RecyclerViewStateUtils.setFooterViewState(rankRecyclerView, LoadingFooter.State.NetWorkError);
    }
    /**
     * Acts only when the list already holds users. After a one-second delay it requests the next
     * page if hasMore is set; otherwise it shows the end footer for one second and then resets it.
     */
    public EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            if (rankUsers != null && rankUsers.size() > 0) {
                showLoadFooterView();
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        if (hasMore) {
                            // hasMore comes from the last response, so a short final page sets it
                            // false and stops further requests.
                            page++;
                            queryRankList();
                            hideFooterView();
                            mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
                        } else {
                            showEndFooterView();
                            new Handler().postDelayed(new Runnable() {
                                @Override public void run() {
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
