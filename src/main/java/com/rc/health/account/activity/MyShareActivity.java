/*
 * Shows the signed-in user's own shared posts in a pull-to-refresh list that loads more pages as
 * it scrolls. initData, and a tap on the empty view, both show the spinner and call onRefresh.
 * After a 2-second delay, onRefresh resets page to 1 and calls loadShares; onLoad also waits 2
 * seconds, then increments page and calls loadShares. loadShares requests 10 items, clears
 * shareList only for page 1, appends the parsed beans, and then sends message 1100000 so
 * refreshList runs on the handler. The adapter holds this same shareList instance, so changing the
 * list in place and notifying is enough to redraw it.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rc.health.R;
import com.rc.health.account.bean.ListShareBean;
import com.rc.health.data.DataManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.helper.utils.GsonTools;
import com.rc.health.helper.utils.ImageLoadProxy;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.helper.view.RefreshLayout;
import com.rc.health.home.activity.ShareInfoActivity;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.NetUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;
import com.rc.health.helper.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的分享
 */

public class MyShareActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RefreshLayout.OnLoadListener {

    private LinearLayout backLayout;
    private ListView listView;
    private ListShareAdapter adapter;

    /**
     * Backing list for the list view. After refreshList calls setData, the adapter reads this
     * exact instance, so it is cleared and appended to in place and never reassigned.
     */
    ArrayList<ListShareBean> shareList = new ArrayList<>();

    RefreshLayout refreshLayout;
    FrameLayout emptyLayout;
    /**
     * The 1-based page number, sent to the server as a string. It stays 0 until the first
     * onRefresh sets it to 1, and each onLoad raises it by one.
     */
    int page;
    private int count;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_my_share;
    }

    private TextView emptyText;
    private TextView errorMessageView;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this); //统计时长

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this); //统计时长
    }

    @Override
    protected void initView() {
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        listView = (ListView) findViewById(R.id.listview);
        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_refresh);
        emptyLayout = (FrameLayout) findViewById(R.id.emptydeault_layout);
        emptyText = (TextView) findViewById(R.id.text);
        errorMessageView = (TextView) findViewById(R.id.errorMessage);
        // Default text for the empty view. onRefresh replaces it with the no-connection string
        // when the device is offline.
        errorMessageView.setText("您还没有分享文章哦");
        // Must run after the findViewById calls above, because it configures refreshLayout.
        setupRefreshLayout();
    }

    private void setupRefreshLayout() {

        refreshLayout.setColorSchemeColors(
                ViewUtil.getColor(R.color.colorPrimary),
                ViewUtil.getColor(R.color.colorAccent),
                ViewUtil.getColor(R.color.colorPrimaryDark));
        // The activity handles both the pull-down refresh (onRefresh) and the load-more at the
        // bottom (onLoad).
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
    }

    @Override
    protected void initEvent() {

        backLayout.setOnClickListener(this);//返回
        // Tapping the empty view acts as a retry: it hides itself, shows the list container again,
        // and starts a full refresh from page 1.
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                // setRefreshing is posted to the view's queue, so it runs after the current layout
                // pass instead of inside this click.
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
        // The spinner is posted, as in the empty-view retry, and then the first page load is
        // scheduled.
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The field is initialised while the activity is constructed on the main thread, so
     * handleMessage runs on the UI thread. loadShares sends 1100000 here so that refreshList
     * touches the views from that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1100000:
                    refreshList();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Requests page `page` with a page size of "10", passing the user id in both id arguments and
     * empty strings for the other two filters.
     */
    public void loadShares() {

        ServiceEngine.getInstance().getApiShare().queryShareList(DataManager.getUserId(), DataManager.getUserId(), "", "", page + "", "10", new ResponseHandler() {
            @Override
            public void onResponse(int statusCode, String responseMessage, JSONObject response) {
                // Responses other than 200 change nothing: the list stays as it was and no refresh
                // message is sent.
                if (statusCode == 200) {
                    try {
                        int code = response.getInt("code");
                        if (code == ErrorCode.SUCCESS) {
                            // Page 1 means a fresh load, so the old items are dropped; later pages
                            // append. Example: page 1 returns 10 items and page 2 returns 4, so
                            // shareList holds 14.
                            if (page == 1) {
                                shareList.clear();
                            }

                            JSONArray datas = response.getJSONArray("data");
                            for (int i = 0; i < datas.length(); i++) {
                                ListShareBean data = GsonTools.fromJson(datas.get(i).toString(), ListShareBean.class);
                                shareList.add(data);
                            }

                        }
                        // Reached only when parsing does not throw. If it throws, the spinner is
                        // not stopped here, but the refresh message below is still sent.
                        refreshLayout.setRefreshing(false);
                    } catch (Exception e) {
                        LogUtils.error("RedCherry", e);
                    }

                    // Sent for every 200 response, including a non-success code, so refreshList
                    // can switch to the empty view when shareList is still empty.
                    handler.sendEmptyMessage(1100000);
                }
            }
        });
    }

    @Override
    public void onRefresh() {

        // When offline, this only swaps in the empty view with the connection message; the delayed
        // load below is still scheduled.
        if (!NetUtils.isNetworkAvailable(this)) {
            errorMessageView.setText(R.string.no_internet_connection);
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

        // The load starts 2000 ms later. Setting page to 1 makes loadShares clear the list.
        // setRefreshing(false) runs as soon as the request is issued, not when the response
        // arrives.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadShares();
                refreshLayout.setRefreshing(false);
            }
        }, 2000);
    }

    @Override
    public void onLoad() {
        // Uses the activity's handler for the 2000 ms delay. After a refresh has set page to 1,
        // the first onLoad requests page 2.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                if (page != 0) {
                    loadShares();
                    refreshLayout.setLoading(false);
                } else
                    Toast.makeText(getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT).show();

            }
        }, 2000);
    }

    /**
     * The first non-empty result creates the adapter bound to shareList; later calls only notify,
     * because the adapter already reads shareList. An empty list hides the list container and
     * shows the empty view, and tapping that view reverses the swap.
     */
    public void refreshList() {
        if (shareList.size() != 0) {
            if (adapter == null) {
                // The empty list passed to the constructor is replaced at once by setData on the
                // next line.
                adapter = new ListShareAdapter(new ArrayList<ListShareBean>(), MyShareActivity.this);
                adapter.setData(shareList);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 分享列表的adapter
     */
    public class ListShareAdapter extends BaseAdapter {

        /**
         * Holds the list it was given, not a copy; the constructor and setData both overwrite it.
         */
        ArrayList<ListShareBean> items = new ArrayList<>();
        private Context context;

        public ListShareAdapter(ArrayList<ListShareBean> data, Context mContext) {
            this.items = data;
            this.context = mContext;
        }

        /**
         * Swaps in the given list by reference and redraws the rows.
         */
        public void setData(ArrayList<ListShareBean> data) {
            this.items = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        /**
         * Recycles row views. A new row is inflated, and its Holder is built and given its click
         * listener only once. A recycled row gets its Holder back from the tag, and bindData then
         * points it at the new position.
         */
        @Override
        public View getView(int position, View converterView, ViewGroup viewGroup) {

            Holder holder = null;

            if (converterView == null) {
                converterView = LayoutInflater.from(context).inflate(R.layout.item_share, null);
                holder = new Holder();
                holder.bindViews(converterView);
                holder.setClickListener();
                converterView.setTag(holder);
            } else {
                holder = (Holder) converterView.getTag();
            }
            holder.bindData(position);
            return converterView;
        }

        public class Holder {

            /**
             * Updated on every bind. The click listener is attached only once per row view, so it
             * reads this field to open the share the row shows now.
             */
            int position;

            TextView nameView;    // 名字
            CircleImageView avatarView;    // 头像
            TextView timeView;    // 时间
            TextView starView;    // 赞
            TextView contentView;    // 内容
            TextView scanCountView;  // 浏览数
            ImageView shareImageView;  // 分享图片
            TextView commentView;  // 评论数
            RelativeLayout itemLayout;
            ImageView levelView; //个人等级
            ImageView sexView; //性别


            public void bindViews(View mConverterView) {
                avatarView = (CircleImageView) mConverterView.findViewById(R.id.profile_img);
                nameView = (TextView) mConverterView.findViewById(R.id.profile_name);
                timeView = (TextView) mConverterView.findViewById(R.id.time);
                starView = (TextView) mConverterView.findViewById(R.id.star);
                scanCountView = (TextView) mConverterView.findViewById(R.id.tv_scan);
                contentView = (TextView) mConverterView.findViewById(R.id.weibo_Content);
                shareImageView = (ImageView) mConverterView.findViewById(R.id.share_image);
                itemLayout = (RelativeLayout) mConverterView.findViewById(R.id.ll_all);
                levelView = (ImageView) mConverterView.findViewById(R.id.iv_level);   //等级
                commentView = (TextView) mConverterView.findViewById(R.id.tv_comment);
                sexView = (ImageView) mConverterView.findViewById(R.id.sex);   //性别


            }

            /**
             * Fills one row from items[position]. Rows are recycled, so any view not set here
             * keeps whatever the previously bound item left in it.
             */
            public void bindData(int position) {

                this.position = position;

                ListShareBean data = items.get(position);

                nameView.setText(data.username);//用户名

                ImageLoadProxy.displayImage(data.usericon, avatarView);//头像

                timeView.setText(data.sharetime);  //时间
                starView.setText("喜欢~" + data.agree);
                scanCountView.setText("阅读~" + data.read);
                commentView.setText("评论~" + data.comment);
                contentView.setText(data.sharesubject);  //分享内容

                // Only the first image is shown, and imageurls must not be null. Posts without
                // images pass null for the share picture.
                if (data.imageurls.size() != 0) {
                    ImageLoadProxy.displayImage(data.imageurls.get(0).url, shareImageView);  //分享图片
                } else ImageLoadProxy.displayImage(null, shareImageView);

                //设置个人头像
                if (data.usericon.equals("") && data.sex != null) {
                    // A default avatar by sex is set only when usericon is exactly the empty
                    // string, and it overrides the image request above. usericon must not be null;
                    // "male" and "female" get their own icons, and any other non-null sex gets the
                    // generic one.
                    if (data.sex.equals("male")) {
                        avatarView.setImageResource(R.mipmap.icon_defaultmale);
                    } else if (data.sex.equals("female")) {
                        avatarView.setImageResource(R.mipmap.icon_defaultfemale);
                    } else {
                        avatarView.setImageResource(R.mipmap.ic_default);
                    }
                }

                // userlevel must not be null. "person" hides the badge, "lover" shows one badge,
                // and any other value shows the other badge.
                if (data.userlevel.equals("person")) {
                    levelView.setVisibility(View.GONE); //等级
                } else if (data.userlevel.equals("lover")) {
                    levelView.setVisibility(View.VISIBLE);
                    levelView.setImageResource(R.mipmap.ic_daren);
                } else {
                    levelView.setVisibility(View.VISIBLE);
                    levelView.setImageResource(R.mipmap.ic_zhuanjia);
                }

                // The constant-first equals calls accept a null sex. For null, or for a value
                // other than "male", "female" or "", the sex view keeps its state from the
                // recycled row.
                if(sexView != null){
                    if("male".equals(data.sex)){
                        sexView.setVisibility(View.VISIBLE);
                        sexView.setImageResource(R.mipmap.male);//性别
                    }
                    else if("female".equals(data.sex)){
                        sexView.setVisibility(View.VISIBLE);
                        sexView.setImageResource(R.mipmap.female);//性别
                    }
                    else if("".equals(data.sex))
                        sexView.setVisibility(View.GONE);
                }

            }

            // 设置监听
            public void setClickListener() {

                // The listener reads the Holder's position at click time, so it follows the row
                // through recycling. It passes that item's shareid under the extra "shareId".
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();
                        intent.setClass(MyShareActivity.this, ShareInfoActivity.class);
                        intent.putExtra("shareId", items.get(position).shareid);
                        MyShareActivity.this.startActivity(intent);
                    }
                });
            }
        }


    }

}
