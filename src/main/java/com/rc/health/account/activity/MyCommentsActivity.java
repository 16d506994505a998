/*
 * Shows the current user's comments as a paged list with pull-to-refresh and load-more. initData,
 * and a tap on the empty view, start the spinner and call onRefresh; after two seconds it resets
 * pageNum to 1 and calls loadComments. onLoad also waits two seconds, then increments pageNum and
 * loads the next page. loadComments requests ten comments for pageNum and parses each entry into a
 * ListCommentsBean in the shared comments list, clearing the list first on page 1. It then
 * messages messageHandler, whose updateList either binds the adapter, refreshes it, or shows the
 * empty layout. After the first bind the adapter holds the same list instance as comments, so new
 * pages appear once it is notified.
 */
package com.rc.health.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rc.health.R;
import com.rc.health.account.bean.ListCommentsBean;
import com.rc.health.data.DataManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.helper.view.RefreshLayout;
import com.rc.health.home.activity.ShareInfoActivity;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.NetUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCommentsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener
        ,View.OnClickListener, RefreshLayout.OnLoadListener{

    private LinearLayout backLayout;
    RefreshLayout refreshLayout;
    private ListCommentsAdapter adapter;
    private ListView listView;
    FrameLayout emptyLayout;
    /**
     * Shared with the adapter through setItems; page 1 replaces its contents, later pages append
     * to it.
     */
    ArrayList<ListCommentsBean> comments = new ArrayList<>();
    /**
     * One-based page index sent to the API as a string; stays 0 until the first refresh sets it to
     * 1.
     */
    int pageNum;
    private TextView titleText,errorText;
    /**
     * Created on the UI thread in initView, so the delayed load-more runnable also runs there.
     */
    private Handler loadHandler;
    private int pendingCount;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_my_comments;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initView() {
        this.backLayout = (LinearLayout) this.findViewById(R.id.ll_back);
        this.listView = (ListView) this.findViewById(R.id.listview);
        this.refreshLayout = (RefreshLayout) this.findViewById(R.id.swipe_refresh);
        this.emptyLayout = (FrameLayout) this.findViewById(R.id.emptydeault_layout);
        this.titleText = (TextView) this.findViewById(R.id.text);
        this.errorText = (TextView) this.findViewById(R.id.errorMessage);

        // Default empty-state message; onRefresh replaces it with a no-network message when
        // offline.
        this.errorText.setText("您还没有评论文章哦");

        loadHandler = new Handler();

        setupRefreshLayout();
    }

    private void setupRefreshLayout() {
        // The refresh spinner cycles through these three theme colours.
        refreshLayout.setColorSchemeColors(
                ViewUtil.getColor(R.color.colorPrimary),
                ViewUtil.getColor(R.color.colorAccent),
                ViewUtil.getColor(R.color.colorPrimaryDark)
        );
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
    }

    @Override
    protected void initEvent() {
        this.backLayout.setOnClickListener(this);

        // Tapping the empty view hides it, shows the list again with the spinner running, and
        // reloads from page 1.
        this.emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                // setRefreshing is posted, so it runs on a later pass of the UI thread, after this
                // click handler returns.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                });
                onRefresh();
            }
        });
    }

    @Override
    protected void initData() {
        // The spinner is started the same posted way before the first load.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        onRefresh();
    }

    @Override
    protected void initComplete() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
        }
    }

    public void loadComments(){
        // Page size is fixed at "10" and pageNum is sent as text, e.g. page 3 becomes "3". A
        // response whose HTTP code is not 200 is ignored completely.
        ServiceEngine.getInstance().getApiShare().queryCommentList(DataManager.getUserId(), pageNum + "", "10", new ResponseHandler() {
            @Override
            public void onResponse(int code, String message, JSONObject json) {
                if (code == 200){
                    try{
                        if(json.getInt("code")==ErrorCode.SUCCESS){
                            // Clearing only on page 1 makes a refresh replace the list while later
                            // pages append to it.
                            if(pageNum==1)
                                comments.clear();
                            JSONArray array = json.getJSONArray("data");
                            for(int i = 0 ; i < array.length() ; i++){
                                ListCommentsBean bean =new ListCommentsBean();

                                JSONObject object=array.optJSONObject(i);

                                // optString returns an empty string for a missing key, so absent
                                // fields become empty text rather than raising an error.
                                bean.setCommentid(object.optString("commentid"));
                                bean.setCommenttime(object.optString("commenttime"));
                                bean.setCommentbody(object.optString("commentbody"));
                                bean.setShareid(object.optString("shareid"));
                                bean.setSharetitle(object.optString("sharetitle"));
                                bean.setSharesubject(object.optString("sharesubject"));
                                bean.setContenturl(object.optString("contenturl"));
                                comments.add(bean);
                            }

                        }
                        // Reached whether or not the body code is SUCCESS, but skipped if parsing
                        // throws.
                        refreshLayout.setRefreshing(false);
                    }catch (Exception e){
                        LogUtils.logException("Northwind",e);
                    }
                    // Sent after every HTTP 200 response, even after an exception, so the list
                    // redraws with whatever entries were parsed.
                    messageHandler.sendEmptyMessage(1100000);
                }
            }
        });
    }

    /**
     * Created when the activity is constructed, so messages are handled on the UI thread; 1100000
     * is the only code it acts on, and it calls updateList.
     */
    Handler messageHandler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                case 1100000:
                    updateList();
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {

        // When offline, the empty view shows the no-network text, but the delayed load below is
        // still scheduled.
        if (!NetUtils.isNetworkAvailable(this)) {
            errorText.setText("没有网络连接");
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        // After 2000 ms, resets to page 1 and requests it. The spinner is stopped right after the
        // request is sent, before any response arrives.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageNum = 1;
                loadComments();
                refreshLayout.setRefreshing(false);

            }
        }, 2000);
    }


    @Override
    public void onLoad() {
        // After 2000 ms the next page is requested, e.g. page 1 becomes 2. The loading indicator
        // is cleared as soon as the request is sent.
        loadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageNum++;
                if (pageNum != 0) {
                    loadComments();
                    refreshLayout.setLoading(false);
                } else {
                    Toast.makeText(getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                }
            }
        }, 2000);
    }
    /**
     * Queries share info for the comment at position; the handler body is empty, so the response
     * has no effect.
     */
    private void requestShareInfo(int position) {
        ServiceEngine.getInstance().getApiShare().queryShareInfo(comments.get(position).getShareid(), new ResponseHandler() {
            @Override
            public void onResponse(int code, String message, JSONObject json) {
            }
        });
    }

    /**
     * The first non-empty result creates the adapter with an empty list and then swaps in
     * comments; later calls only notify it. An empty comments list hides the list and shows the
     * empty layout, whose tap starts a new refresh.
     */
    public void updateList(){
        if (comments.size() != 0) {
            if (adapter == null) {
                adapter = new ListCommentsAdapter(new ArrayList<ListCommentsBean>(),this);
                adapter.setItems(comments);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

        }
    }


    public class ListCommentsAdapter extends BaseAdapter {

        ArrayList<ListCommentsBean> items = new ArrayList<>();
        private Context context;

        /**
         * Keeps the passed list reference rather than a copy.
         */
        public ListCommentsAdapter(ArrayList<ListCommentsBean> items, Context context) {
            this.items = items;
            this.context = context;
        }

        /**
         * After this, items is the activity's comments list, so changes to that list show up on
         * the next notifyDataSetChanged.
         */
        public void setItems(ArrayList<ListCommentsBean> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int location) {
            return items.get(location);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id; ids are not stable across reloads.
            return i;
        }

        public void onDataSetEmpty(){

        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            Holder holder;
            // Rows are inflated once and their Holder is kept in the view tag, so recycled views
            // skip the findViewById lookups.
            if(view==null){
                view = LayoutInflater.from(context).inflate(R.layout.item_comments,null);
                holder = new Holder();
                holder.bindViews(view);
                view.setTag(holder);
            }else{
                holder = (Holder) view.getTag();
            }
            // The listener is replaced on every bind, so a recycled row opens the comment now at
            // its position. After the share-info query answers, with any code, ShareInfoActivity
            // starts with that comment's share id as "shareId".
            holder.lookOriginalButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceEngine.getInstance().getApiShare().queryShareInfo(comments.get(position).getShareid(), new ResponseHandler() {
                        @Override
                        public void onResponse(int code, String message, JSONObject json) {
                            ListCommentsBean item = items.get(position);
                            Intent intent = new Intent();
                            intent.setClass(MyCommentsActivity.this, ShareInfoActivity.class);
                            intent.putExtra("shareId", item.getShareid());
                            MyCommentsActivity.this.startActivity(intent);
                        }
                    });
                }
            });
            holder.bindData(position);

            return view;
        }

        public class Holder {
            TextView timeText,commentsText, bodyText, lookOriginalButton,commentText;

            public void bindViews(View view) {
                this.timeText = (TextView) view.findViewById(R.id.tv_time);
                this.commentsText = (TextView) view.findViewById(R.id.tv_comments);
                this.bodyText = (TextView) view.findViewById(R.id.tv_body);
                this.lookOriginalButton = (TextView) view.findViewById(R.id.bt_look_original);
                this.commentText = (TextView) view.findViewById(R.id.tv_comment);
                // The share title is drawn fake-bold through the text paint rather than by
                // changing the typeface.
                this.bodyText.getPaint().setFakeBoldText(true);
            }

            public void bindData(int position) {
                ListCommentsBean bean = items.get(position);
                timeText.setText(bean.getCommenttime());
                commentsText.setText(bean.getCommentbody());
                // Falls back to the share subject when the share title is null or empty.
                if(bean.getSharetitle()==null||bean.getSharetitle().equals("")){
                    bodyText.setText(bean.getSharesubject());
                }else {
                    bodyText.setText(bean.getSharetitle());
                }
            }

            private int pos;
        }


    }

}
