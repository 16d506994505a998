/*
 * Loads a paged ranking of users by share count from the service and shows it in the base class's
 * recycler view. The top user goes either into a header panel or into the list itself.
 * queryRankList asks for 10 users per page and, in its callback, fills rankUsers, fristRankUser,
 * myrank and hasMore. It then sends a message to handler, which runs showRankList to build or
 * update the adapter and header. onRefresh restarts at page 1 after a one-second delay, lazyLoad
 * triggers that first refresh only once the fragment is prepared and visible, and
 * mOnScrollListener requests later pages while hasMore holds.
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

public class ShareFragment extends RankBaseFragment{
    /**
     * Sent to queryUserRanking as a decimal string; nothing here changes it from 0.
     */
    private int currentWeek = 0;
    /**
     * Page numbers start at 1; onRefresh resets this to 1 and onLoadNextPage increments it only
     * while hasMore is true.
     */
    int page = 1 ;
    /**
     * After page 1 this holds the users below fristRankUser. showRankList may insert fristRankUser
     * at index 0, and later pages append to the end.
     */
    ArrayList<RankUser> rankUsers = new ArrayList<>();
    /**
     * Parsed from the page-1 element at startIndex. It is shown either in RankHeadView's panel or
     * as the first list row.
     */
    RankUser fristRankUser;
    private RankUserListAdapter mAdapter;
    HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;
    /**
     * Set only while parsing page 1 with a non-empty user id; when it is empty, the header hides
     * the rank text or shows "100+".
     */
    String myrank;
    private CircleImageView icon;
    private TextView tv_myrank, tv_name, tv_rule, tv_score, tv_getTop;
    private RelativeLayout topPanel;
    /**
     * Created once, when the adapter is first built; its class depends on topUserInPanel at that
     * moment.
     */
    View rankHeadView;


    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment, so
     * showRankList runs there rather than in the network callback.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 1100000 is the only what value sent, by queryRankList after every response,
                // failed or not.
                case 1100000:
                    showRankList();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Either shows the empty hint or builds the adapter on the first non-empty call and only
     * refreshes it afterwards. It then fills the header view and sets the row click listener.
     */
    final void showRankList() {
        if (rankUsers.size() != 0) {
            boolean topUserInPanel = false;
            // If the first user in rankUsers has rank "1", fristRankUser is put into the list
            // under a RankUserManyHeadView. Any other rank, for example "2", keeps fristRankUser
            // in a separate RankHeadView panel.
            if (rankUsers.get(0).rank.equals("1")) {
                topUserInPanel = false;
            } else {
                topUserInPanel = true;
            }
            showRecyclerView();
            hideEmptyBackground();
            // On later calls the existing adapter and rankHeadView are reused, so the header type
            // chosen here stays the same.
            if (mAdapter == null) {
                if (topUserInPanel == false) {
                    rankUsers.add(0, fristRankUser);
                    rankHeadView = new RankUserManyHeadView(ViewUtil.getContext());
                } else {
                    rankHeadView = new RankHeadView(ViewUtil.getContext());
                }
                mAdapter = new RankUserListAdapter(rankUsers, getActivity(), "share");
                mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mAdapter);
                rankRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);

            } else {
                // On a later page fristRankUser already heads the list.
                if (topUserInPanel == false && rankUsers.get(0) != fristRankUser) {
                    rankUsers.add(0, fristRankUser);
                }
                // onRefresh hid the header before reloading, so it is shown again here.
                rankHeadView.setVisibility(View.VISIBLE);
                mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
            }
            if (topUserInPanel == false) {
                tv_myrank = (TextView) rankHeadView.findViewById(R.id.tv_myrank);
                ImageView iv_rule = (ImageView) rankHeadView.findViewById(R.id.iv_rule);
                iv_rule.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogManager.showMessageDialog(getActivity(), "上榜规则", "分享数在前100名的用户可以上榜", 0);
                    }
                });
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
                // Without a user id the rank line is hidden, though its text is still set just
                // below.
                if (TextUtils.isEmpty(DataManager.getUserId())) {
                    tv_myrank.setVisibility(View.GONE);
                }
                if (!StringUtils.isEmpty(myrank)) {
                    tv_myrank.setText("我的排名：" + myrank);
                } else {
                    // An empty myrank is shown as "100+", since only the first 100 by share count
                    // are listed.
                    tv_myrank.setText("我的排名：" + "100+");
                }
                tv_rule = (TextView) rankHeadView.findViewById(R.id.tv_rule);
                tv_score = (TextView) rankHeadView.findViewById(R.id.tv_score);
                tv_getTop = (TextView) rankHeadView.findViewById(R.id.tv_getTop);
                tv_getTop.setText("分享数:" + fristRankUser.count);
                tv_score.setText("获得积分:" + fristRankUser.integral);
                tv_rule.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogManager.showMessageDialog(getActivity(), "上榜规则", "分享数在前100名的用户可以上榜", 0);
                    }
                });

                // With an empty username, a fixed prefix followed by userid is shown instead.
                if (TextUtils.isEmpty(fristRankUser.username)) {
                    tv_name.setText("健康客" + fristRankUser.userid);
                } else {
                    tv_name.setText(fristRankUser.username);
                }
                ImageLoadProxy.displayImage(fristRankUser.usericon, icon);
                RecyclerViewUtils.addHeaderView(rankRecyclerView, rankHeadView);

                topPanel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // The click is ignored if fristRankUser is null.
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
            // A response that added no users, including a failed one after onRefresh cleared the
            // list, lands here.
            showEmptyBackground("没有数据!点击刷新页面");
            hideRecyclerView();
        }

        // Registered again on each call once the adapter exists. A tap passes that row's userid,
        // username, usericon and integral to UserInformationActivity.
        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(new RankUserListAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, RankUser aInfo) {
                    Intent intent = new Intent();
                    intent.putExtra("userid", aInfo.userid);
                    intent.putExtra("username", aInfo.username);
                    intent.putExtra("usericon", aInfo.usericon);
                    intent.putExtra("integral", aInfo.integral);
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
        // queryRankList also removes and re-adds this listener after each full page.
        rankRecyclerView.addOnScrollListener(mOnScrollListener);
    }

    @Override
    protected void initData() {
        super.initData();
        // Marks the fragment prepared so lazyLoad can start loading once isVisible is also true.
        isPrepared = true;
        lazyLoad();

    }

    @Override
    public void showEmptyBackground(String aHint) {
        super.showEmptyBackground(aHint);
    }

    @Override
    public void queryRankList() {
        // Sends the user id, type "share", week, page and page size "10", all as strings; the
        // response is handled asynchronously in onResponse.
        ServiceEngine.getInstance().getApiShare().queryUserRanking(DataManager.getUserId(), "share", currentWeek + "", page + "", "10", new ResponseHandler() {

            @Override
            public void onResponse(int statusCode, String errorMsg,
                                   JSONObject jsonData) {
                try {

                    // On a non-200 status or any other code nothing is parsed, but the spinner
                    // still stops and showRankList still runs.
                    if (statusCode == 200 && jsonData.getInt("code") == ErrorCode.SUCCESS) {
                        JSONArray jsonArray = jsonData.getJSONArray("data");
                        // A full page of 10, the size requested, means another page may exist;
                        // fewer ends paging. The scroll listener is attached again, held once, so
                        // the next page can be requested.
                        if (jsonArray.length() >= 10) {
                            hasMore = true;
                            rankRecyclerView.removeOnScrollListener(mOnScrollListener);
                            rankRecyclerView.addOnScrollListener(mOnScrollListener);
                        } else {
                            hasMore = false;
                        }
                        // Example with a user id and 10 elements: element 0 gives myrank, element
                        // 1 becomes fristRankUser, and elements 2 to 9 give 8 users in rankUsers.
                        // Without a user id, element 0 is fristRankUser and elements 1 to 9 give 9
                        // users.
                        if (page == 1) {
                            int startIndex = 0;
                            // Unless StringUtils.isEmpty holds for DataManager.getUserId(), element 0 carries
                            // only myrank and the first ranked user sits at index 1; otherwise
                            // index 0 is that user.
                            if (!StringUtils.isEmpty(DataManager.getUserId())) {
                                myrank = jsonArray.getJSONObject(0).getString("myrank");
                                startIndex = 1;
                            }
                            fristRankUser = GsonTools.fromJson(jsonArray.get(startIndex).toString(), RankUser.class);
                            // Starts one past startIndex so fristRankUser is not added to
                            // rankUsers twice.
                            for (int i = startIndex == 0 ? 1 : 2; i < jsonArray.length(); i++) {
                                RankUser rankUser = GsonTools.fromJson(jsonArray.get(i).toString(), RankUser.class);
                                rankUsers.add(rankUser);
                            }
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                RankUser rankUser = GsonTools.fromJson(jsonArray.get(i).toString(), RankUser.class);
                                rankUsers.add(rankUser);
                            }
                        }

                    }
                } catch (Exception e) {
                    LogUtils.debug("HealthApp",
                            errorMsg);
                }
                // Runs whatever the outcome, so the refresh spinner never stays on after a
                // response.
                swipeRefreshWidget.setRefreshing(false);
                handler.sendEmptyMessage(1100000);
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // A non-empty list counts as loaded, so returning to the fragment does not fetch again.
        if (rankUsers.size() != 0) {
            mHasLoadedOnce = true;
        }
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        } else {

            // 只有在第一次加载数据的时候才会去显示进度条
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
        // Without a network, only the hint and hidden list change; rankUsers and page stay as they
        // were.
        if (!NetUtils.isNetworkAvailable(getActivity())) {
            showEmptyBackground(ViewUtil.getString(R.string.no_internet_connection));
            hideRecyclerView();

        } else {
            // After one second the list is cleared, page reset, header hidden and the request
            // sent. The adapter is then notified of the now-empty list while the request is still
            // pending.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    rankUsers.clear();
                    page = 1;
                    if (rankHeadView != null)
                        rankHeadView.setVisibility(View.GONE);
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
        // Passes the current rankUsers size as the item count to the footer helper.
        RecyclerViewStateUtils.setFooterViewState(getActivity(), rankRecyclerView, rankUsers.size(), LoadingFooter.State.Loading, null);
    }

    public void hideFooterView() {
        // Normal is the idle footer state, used after a page request starts and after the end
        // footer has been shown.
        RecyclerViewStateUtils.setFooterViewState(rankRecyclerView, LoadingFooter.State.Normal);
    }

    public void showEndFooterView() {
        RecyclerViewStateUtils.setFooterViewState(rankRecyclerView, LoadingFooter.State.TheEnd);
    }

    public void showErrorFooterView() {
        RecyclerViewStateUtils.setFooterViewState(rankRecyclerView, LoadingFooter.State.NetWorkError);
    }


    // 监听滚动事件
    public EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            // Paging starts only after something is loaded, so an empty list never requests page
            // 2.
            if (rankUsers != null && rankUsers.size() > 0) {
                // 设置正在加载的视图
                showLoadFooterView();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // hasMore comes from the last response: true after a page of 10 or more
                        // elements, false otherwise.
                        if (hasMore) {
                            page++;
                            queryRankList();
                            // 设置上拉加载更多为正常的的视图
                            hideFooterView();
                            // Runs right away, before the next page arrives; the new rows appear
                            // when showRankList notifies again.
                            mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
                        } else {
                            // 已经全部加载完毕
                            showEndFooterView();

                            // The end-of-list footer stays for one second, then goes back to the
                            // normal state.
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
