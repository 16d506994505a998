/*
 * Shows a paged ranking of users by "integral" that can grow both downward and upward from the
 * current user's position. When a user id is present, the first request (page 0) returns a first
 * element carrying the user's page, rank id and list position. queryRankList uses that element to
 * set prePage and loadMorePage to the pages above and below, skips it, and fills rankUsers with
 * the rest. Reaching the bottom appends the next page through onLoadNextPage, and stopping near
 * the top prepends the previous page through loadPreData. Each response posts 1100000 so that
 * showRankList builds or refreshes the adapter.
 */
package com.rc.health.home.fragment.rank;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rc.health.LMEvent;
import com.rc.health.R;
import com.rc.health.account.activity.UserInformationActivity;
import com.rc.health.data.DataManager;
import com.rc.health.helper.utils.GsonTools;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.home.adapter.RankUserAdapter;
import com.rc.health.home.bean.RankUser;
import com.rc.health.home.recyle.EndlessRecyclerOnScrollListener;
import com.rc.health.home.recyle.HeaderAndFooterRecyclerViewAdapter;
import com.rc.health.home.recyle.LoadingFooter;
import com.rc.health.home.recyle.RecyclerViewStateUtils;
import com.rc.health.lib.utils.DataUtils;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.NetUtils;
import com.rc.health.lib.utils.StringUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class IntegralFragment extends RankBaseFragment {
    private RankUserAdapter mAdapter;
    /**
     * Sent as text in every ranking request; no code shown here changes it from 0.
     */
    private int currentWeek = 0;
    /**
     * page is the page the next request asks for, loadMorePage is the next page below the loaded
     * rows, and prePage is the next page above them.
     */
    int page = 0,loadMorePage,prePage;
    HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;
    ArrayList<RankUser> rankUsers = new ArrayList<>();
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
    String myRankId,myListId;
    /**
     * flag true makes the pending response go to the top of the list; isLoad blocks a second
     * upward load until that response has been prepended.
     */
    boolean flag=false,isLoad = false;
    public EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        // offset keeps the latest dy, so a value of zero or less means the last move was not
        // downward.
        private int offset,currentState = RecyclerView.SCROLL_STATE_IDLE;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            offset = dy;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Stops upward loading once prePage drops to 0. For example, server page 2 gives
            // prePage 1, loadPreData requests page 1 and leaves prePage at 0, and later scrolls
            // return here, so page 0, the initial request, is never asked for as a previous page.
            if (prePage <= 0) return;
            currentState = newState;
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstPos = mLayoutManager.findFirstVisibleItemPosition();
            int lastPos = mLayoutManager.findLastVisibleItemPosition();
            LogUtils.debug("RedCherry", lastPos + "------");
            // 静止在顶部附近时加载上一页
            if (offset <= 0) {
                // Loads the page above only when scrolling has stopped, the last move was not
                // downward, firstPos is above 0 and lastPos is at most 30.
                if (firstPos <= 0 || currentState != RecyclerView.SCROLL_STATE_IDLE || lastPos > 30) return;
                if (isLoad) return;
                isLoad = true;
                rankRecyclerView.setNestedScrollingEnabled(false);
                loadPreData();
            }
        }

        @Override
        public void onLoadNextPage(View view) {
            // Clearing flag routes the coming response to the end of the list.
            flag = false;
            super.onLoadNextPage(view);
            if (rankUsers.size() <= 0) return;

            showLoadFooterView();
            // After one second the next page is requested if hasMore is set. For example, server
            // page 3 gives loadMorePage 4, so the first bottom load asks for page 4 and the next
            // for page 5; otherwise the end footer shows for one second and is then hidden.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (hasMore) {
                        page = loadMorePage;
                        loadMorePage++;
                        queryRankList();
                        hideFooterView();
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
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    final void showRankList() {
        if (rankUsers.size() != 0) {
            showRecyclerView();
            hideEmptyBackground();
            // The adapter is built only on the first non-empty data; later calls only notify the
            // wrapping adapter.
            if (mAdapter == null) {
                mAdapter = new RankUserAdapter(rankUsers, getActivity(),"integral");
                mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mAdapter);
                rankRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
                // The scroll places the user's row a few rows below the top. With more than 20
                // rows and myListId "25" it scrolls to 21; with 20 or fewer rows, "10" scrolls to
                // 7, and 3 or less does not scroll.
                if (rankUsers.size()>20){
                    int myListPosition = DataUtils.parseInt(myListId, 0) - 4;
                    rankRecyclerView.scrollToPosition(myListPosition);
                }else {
                    int myListPosition = DataUtils.parseInt(myListId, 0);
                    if (myListPosition > 3){
                        rankRecyclerView.scrollToPosition(myListPosition - 3);
                    }
                }
            } else {
                mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
            }
        } else {
            showEmptyBackground("没有数据!点击刷新页面", ViewUtil.getDrawable(R.mipmap.ic_empty));
            hideRecyclerView();
        }
        if (mAdapter != null) {
            // The listener is set again on every call, and a tapped row opens
            // UserInformationActivity with that user's id, name, icon and integral.
            mAdapter.setOnItemClickListener(new RankUserAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, RankUser data) {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("userid", data.userid);
                    mIntent.putExtra("username", data.username);
                    mIntent.putExtra("usericon", data.usericon);
                    mIntent.putExtra("integral",data.integral);
                    mIntent.setClass(getActivity(), UserInformationActivity.class);
                    startActivity(mIntent);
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
        // Attached once here; queryRankList removes and re-adds the listener, which keeps it to a
        // single registration.
        rankRecyclerView.addOnScrollListener(mOnScrollListener);
    }

    @Override
    protected void initData() {
        super.initData();
        // isPrepared must be set before lazyLoad, or the first fetch is skipped.
        isPrepared = true;
        lazyLoad();
    }

    @Override
    public void queryRankList(){
        //查询用户信息
        ServiceEngine.getInstance().getApiShare().queryUserRanking(DataManager.getUserId(), "integral", currentWeek + "", page+"", "30", new ResponseHandler() {
            @Override
            public void onResponse(int statusCode, String response, JSONObject jsonObject) {
                try{
                    if (statusCode == 200 && jsonObject.getInt("code") == ErrorCode.SUCCESS) {
                        JSONArray jarray = jsonObject.getJSONArray("data");
                        if (jarray.length() >= 10) {
                            hasMore = true;
                            rankRecyclerView.removeOnScrollListener(mOnScrollListener);
                            rankRecyclerView.addOnScrollListener(mOnScrollListener);
                        } else {
                            hasMore = false;
                        }
                        int i = 0;
                        // Page 0 is the initial request. With a user id, element 0 is read as
                        // metadata, so server page "5" gives page 5, prePage 4 and loadMorePage 6,
                        // and rows are read from index 1.
                        if (page == 0) {
                            if (!StringUtils.isEmpty(DataManager.getUserId())) {
                                page = DataUtils.parseInt(jarray.getJSONObject(i).getString("page"), 0);
                                prePage = page;
                                loadMorePage = page;
                                prePage--;
                                loadMorePage++;
                                myRankId = jarray.getJSONObject(i).getString("myRankId");
                                myListId = jarray.getJSONObject(i).getString("myListId");
                                i = 1;//有用户数据不显示
                            }
                            for (; i < jarray.length(); i++) {
                                RankUser mRankUser = GsonTools.fromJson(jarray.get(i).toString(), RankUser.class);
                                rankUsers.add(mRankUser);
                            }
                        } else {
                            if(flag == false){//底部加载的
                                for(int j = 0; j<jarray.length(); j++)
                                    rankUsers.add(GsonTools.fromJson(jarray.get(j).toString(), RankUser.class));
                            }else {//添加到顶部的
                                ArrayList<RankUser> list = new ArrayList<RankUser>();
                                for(int j = 0; j<jarray.length(); j++)
                                    list.add(GsonTools.fromJson(jarray.get(j).toString(), RankUser.class));
                                // Prepending shifts the old rows down by list.size(), so scrolling
                                // to that position keeps the row that was on screen in view, and
                                // isLoad is then released.
                                rankUsers.addAll(0,list);
                                rankRecyclerView.scrollToPosition(list.size());
                                isLoad = false;
                            }
                        }
                    }
                }catch (Exception e){
                    // A parsing failure only logs the raw response, and the steps below still run.
                    LogUtils.debug("RedCherry", response);
                }
                // The spinner stops and showRankList runs whether or not the response parsed.
                swipeRefreshWidget.setRefreshing(false);
                handler.sendEmptyMessage(1100000);
            }
        });
    }
    @Override
    protected void lazyLoad() {
        if(rankUsers.size()!=0)mHasLoadedOnce=true;
        if (!isPrepared || !isVisible || mHasLoadedOnce) return;
        swipeRefreshWidget.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshWidget.setRefreshing(true);
            }
        });
        onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug("RedCherry", "***************");
        // Redraws from the rows already held when the fragment resumes, without a new request.
        if (rankUsers.size() != 0)
            handler.sendEmptyMessage(1100000);
    }

    @Override
    public void onRefresh() {
        // Without a network only the no-network message is shown, and no request is sent.
        if (!NetUtils.isNetworkAvailable(getActivity())) {
            showEmptyNoInterNetBackground(ViewUtil.getString(R.string.no_network));
            hideRecyclerView();
        }else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After one second the rows are cleared and page is reset to 0, so the
                    // response re-reads the user's position metadata; pull-to-refresh is then
                    // disabled.
                    rankUsers.clear();
                    page = 0;
                    queryRankList();
                    hideFooterView();
                    swipeRefreshWidget.setEnabled(false);
                    if (mHeaderAndFooterRecyclerViewAdapter != null)
                        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
                }
            }, 1000);
        }
    }
    final void loadPreData() {
        // prePage already names the page above (set from the server's page), so it is used, then
        // moved up; flag is set so the response is prepended.
        page = prePage;
        prePage--;
        flag = true;
        queryRankList();
        // Notifies right away; the prepended rows show when showRankList runs after the response.
        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }
    public void showLoadFooterView() {
        // The loading footer state is given the current row count along with the list.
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

    @Subscribe
    public void onEvent(LMEvent event) {
        switch (event.getCode()) {
            // Codes 1000007 and 1000010 both scroll the ranking back to its first row.
            case 1000007:
            case 1000010:
                LogUtils.info("RedCherry", "返回顶部: " + event.getDataString());
                backToTop();
                break;
            default:
                break;
        }
    }

    private void backToTop() {
        ((LinearLayoutManager) rankRecyclerView.getLayoutManager()).scrollToPosition(0);
    }

    @Override
    public void onDestroy() {
        // Paired with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
