/*
 * Shows a paged list of one user's fans and lets the viewer follow or unfollow each fan from the
 * row. The user id comes from the launching intent and falls back to the signed-in user. A refresh
 * or load-more request waits two seconds, then loadFans fetches a page of ten into the shared
 * fansList. The network callback posts message 1100000 to the activity's handler, which calls
 * updateList on the main thread. updateList either shows the empty view or hands the same list
 * object to ListFansAdapter, whose rows send follow changes to the server and update their own
 * icon.
 */
package com.rc.health.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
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

import com.rc.health.LMEvent;
import com.rc.health.R;
import com.rc.health.account.bean.ListFansBean;
import com.rc.health.data.DataManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.helper.utils.ImageLoadProxy;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.helper.view.RefreshLayout;
import com.rc.health.lib.utils.ActivityUtils;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.NetUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;
import com.rc.health.helper.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 粉丝列表
 */
public class FansActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RefreshLayout.OnLoadListener {

    private LinearLayout backLayout;
    private ListFansAdapter adapter;
    private ListView listView;
    private List<String> items;
    private RefreshLayout swipeLayout;
    private JSONObject jsonResult;
    /**
     * Page number for the next loadFans call. onRefresh resets it to 1, which makes loadFans clear
     * the list, and onLoad adds one before each further request.
     */
    int page;
    RefreshLayout refreshLayout;
    /**
     * Holds every page fetched so far. The adapter keeps a reference to this same object, so
     * updateList only has to notify the adapter after loadFans changes it.
     */
    ArrayList<ListFansBean> fansList = new ArrayList<>();
    /**
     * Intent extra "flag". When it is non-empty, the menu icon is shown and the shut-down area is
     * made clickable.
     */
    private String flag;
    private LinearLayout shutDownLayout;
    FrameLayout emptyLayout;
    private TextView titleText;
    private TextView errorText;
    private ImageView menuIcon;
    private TextView nameText;
    private String userName;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_fans;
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
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        listView = (ListView) findViewById(R.id.listview);
        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_refresh);
        setupRefresh();
        shutDownLayout = (LinearLayout) findViewById(R.id.shut_down);
        emptyLayout = (FrameLayout) findViewById(R.id.emptydeault_layout);
        titleText = (TextView) findViewById(R.id.text);
        errorText = (TextView) findViewById(R.id.errorMessage);
        menuIcon = (ImageView) findViewById(R.id.menutext);
        nameText = (TextView) findViewById(R.id.name);
        // Default text for the empty view. onRefresh replaces it with the no-connection string
        // when offline.
        errorText.setText("暂无粉丝");
        // Registers this activity with ActivityUtils, whose finishAll is what the shut-down button
        // calls.
        ActivityUtils.addActivity(FansActivity.this);
    }

    private void setupRefresh() {
        refreshLayout.setColorSchemeColors(ViewUtil.getColor(R.color.colorPrimary), ViewUtil.getColor(R.color.colorAccent), ViewUtil.getColor(R.color.colorPrimaryDark));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
    }

    @Override
    protected void initEvent() {
        backLayout.setOnClickListener(this);
        shutDownLayout.setOnClickListener(this);
        // Tapping the empty or offline placeholder hides it, shows the list again and starts a new
        // refresh from page 1.
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                // The spinner is turned on through post, so it runs on the UI thread's queue after
                // the current work, not inside the click handling.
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
        // The spinner is started through post so it runs once the view has been laid out, since
        // initData runs while the screen is still being built.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        flag = getIntent().getStringExtra("flag");
        if (TextUtils.isEmpty(flag)) {
            menuIcon.setVisibility(View.GONE);
            shutDownLayout.setClickable(false);
        } else {
            menuIcon.setVisibility(View.VISIBLE);
            shutDownLayout.setClickable(true);
        }
        // The optional "name" extra fills the header. A missing extra leaves the layout's own text
        // in place.
        userName = getIntent().getStringExtra("name");
        if (userName != null) {
            nameText.setText(userName);
        }
        // Triggers the first load. onRefresh sets page to 1 two seconds later, so the first
        // request always asks for page 1.
        onRefresh();
    }

    @Override
    protected void initComplete() {

    }

    /**
     * Requests one page of ten fans for the target user, and passes the signed-in user's id as a
     * fourth argument. On HTTP 200 with a success code, page 1 clears the list first and each
     * later page is appended. Example: after refresh and two load-mores, fansList can hold up to
     * 30 entries. For a non-200 status nothing here runs, so no update message is sent.
     */
    public void loadFans() {
        String userid = getIntent().getStringExtra("userid");
        // Without a "userid" extra the list shows the signed-in user's own fans.
        if (TextUtils.isEmpty(userid)) {
            userid = DataManager.getUserId();
        }
        ServiceEngine.getInstance().getApiShare().queryFansList(userid, page + "", 10 + "", DataManager.getUserId(), new ResponseHandler() {
            @Override
            public void onResponse(int statusCode, String statusMessage, JSONObject responseObject) {
                if (statusCode == 200) {
                    try {
                        int code = responseObject.getInt("code");
                        if (code == ErrorCode.SUCCESS) {
                            if (page == 1) {
                                fansList.clear();
                            }
                            JSONArray dataObj = responseObject.getJSONArray("data");
                            // optString returns "" for a missing key, so a field absent from the
                            // response becomes an empty string rather than null.
                            for (int i = 0; i < dataObj.length(); i++){
                                ListFansBean bean = new ListFansBean();
                                JSONObject item = dataObj.optJSONObject(i);
                                bean.setUserid(item.optString("userid"));
                                bean.setUsericon(item.optString("usericon"));
                                bean.setFans(item.optString("fans"));
                                bean.setPublicNum(item.optString("publicNum"));
                                bean.setUsername(item.optString("username"));
                                bean.setIntegral(item.optString("integral"));
                                bean.setConcern(item.optString("concern"));
                                bean.setUserlevel(item.optString("userlevel"));
                                bean.setSex(item.optString("sex"));
                                bean.setConcernStatus(item.optString("concernStatus"));
                                bean.setIntegral(item.optString("integral"));
                                bean.setRelation(item.optString("relation"));

                                fansList.add(bean);
                            }
                        }
                        // The spinners are stopped even when the code is not SUCCESS. In that case
                        // the list is left as it was.
                        refreshLayout.setLoading(false);
                        refreshLayout.setRefreshing(false);
                    } catch (Exception e) {
                        LogUtils.error("AppTag", e);
                    }
                    // Always sent after a 200 response, even after an exception. updateList then
                    // runs through the handler on the main thread, not inside this callback.
                    handler.sendEmptyMessage(1100000);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.shut_down:
                // Closes every activity registered with ActivityUtils, not just this one.
                ActivityUtils.finishAll();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Offline, the list is swapped for the placeholder with a no-connection message. The
        // delayed reload below is still scheduled either way.
        if (!NetUtils.isNetworkAvailable(this)) {
            errorText.setText(R.string.no_internet_connection);
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        // Waits two seconds, then reloads from page 1. setRefreshing(false) runs right after the
        // request is sent, before its reply arrives.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadFans();
                refreshLayout.setRefreshing(false);
            }
        }, 2000);
    }

    @Override
    public void onLoad() {

        // Waits two seconds, then requests the next page. setLoading(false) is called as soon as
        // the request is sent.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                page++;
                // The toast branch runs only if the increment yields zero. Any positive page
                // triggers a fetch.
                if (!(page == 0)) {
                    loadFans();
                    refreshLayout.setLoading(false);
                } else {
                    Toast.makeText(getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                }


            }
        }, 2000);
    }

    /**
     * Created on the thread that builds the activity, so handleMessage runs on the main thread.
     * This is where loadFans hands control back to update the views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1100000:
                    updateList();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Hides the list behind the empty view when no fans are loaded. The adapter is created once
     * and given fansList itself. Later calls only notify it, because it already holds that same
     * list.
     */
    public void updateList() {
        if (fansList.size() == 0) {
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            if (adapter == null) {
                // The new empty list is replaced at once by setData, so the adapter ends up
                // reading fansList directly.
                adapter = new ListFansAdapter(new ArrayList<ListFansBean>(), this);
                adapter.setData(fansList);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public class ListFansAdapter extends BaseAdapter {

        /**
         * Rows read this list by position. setData replaces the reference, and nothing is copied.
         */
        ArrayList<ListFansBean> data = new ArrayList<>();
        private Context context;

        public ListFansAdapter(ArrayList<ListFansBean> data, Context context) {
            this.data = data;
            this.context = context;

        }

        public void setData(ArrayList<ListFansBean> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        public void refresh() {
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, since the beans supply no separate key here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Holder is made final so the follow callback can update the icon of the row it was
            // created for.
            final Holder holder;
            // New views are inflated and get a Holder as their tag. Recycled views reuse the
            // Holder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_fans, null);
                holder = new Holder();
                holder.bindViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Both listeners are set again on every getView, so a recycled row acts on its current
            // position rather than the one it first showed.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    // Opens the fan's profile with the fields read from the bean, and a fixed
                    // "flag" value.
                    ListFansBean bean = data.get(position);
                    Intent intent = new Intent();
                    intent.setClass(FansActivity.this, UserInformationActivity.class);
                    intent.putExtra("userid", bean.getUserid());
                    intent.putExtra("username", bean.getUsername());
                    intent.putExtra("usericon", bean.getUsericon());
                    intent.putExtra("integral", bean.getIntegral());
                    intent.putExtra("sex", bean.getSex());
                    intent.putExtra("userlevel", bean.getUserlevel());
                    intent.putExtra("fans", bean.getFans());
                    intent.putExtra("concern", bean.getConcern());
                    intent.putExtra("flag", "closs");
                    startActivity(intent);
                }
            });
            holder.attentionIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    holder.attentionIcon.getDrawable();
                    // Relation codes, as bind maps them: "1" is following, "2" is followed, "3" is
                    // mutual, and "self" is the viewer. Only "1" sends "add". Every other value,
                    // "2" and "3" included, sends "remove".
                    final String relation = data.get(position).getRelation();
                    LogUtils.debug("AppTag", "点击关注");
                    //关注
                    JSONArray jsonArray = new JSONArray();
                    // The user id must parse as a decimal integer. A non-numeric id throws here,
                    // before any request is made.
                    jsonArray.put(Integer.parseInt(data.get(position).getUserid()));
                    String type = relation.equals("1") ? "add" : "remove";

                    ServiceEngine.getInstance().getApiShare().doConcern(DataManager.getUserId(),jsonArray, type ,new ResponseHandler() {
                        @Override
                        public void onResponse(int statusCode, String statusMessage, JSONObject responseObject) {

                            try {
                                if (statusCode == 200) {
                                    int code = responseObject.getInt("code");
                                    if (code == ErrorCode.SUCCESS) {
                                        // The relation captured at click time decides the result.
                                        // After an unfollow, the row goes back to "1" locally.
                                        // After a follow, the new relation is read from the first
                                        // element of the response data, for example "3" if the fan
                                        // already follows the viewer.
                                        if (relation.equals("2") || relation.equals("3")) {
                                            // 取消关注
                                            data.get(position).setRelation("1");
                                            setFollowIcon(holder.attentionIcon, "1");
                                        } else {
                                            JSONArray dataArray = responseObject.getJSONArray("data");
                                            JSONObject object = dataArray.getJSONObject(0);
                                            String relationStatus = object.getString("relation");
                                            setFollowIcon(holder.attentionIcon, relationStatus);
                                            data.get(position).setRelation(relationStatus);
                                        }

                                    }
                                    // Posted on every 200 reply, whatever its code, so other
                                    // screens can react to the change.
                                    EventBus.getDefault().post(new LMEvent(1000000, ""));
                                }
                            } catch (Exception e) {
                                LogUtils.error("AppTag", e);
                            }
                        }
                    });
                }
            });
            holder.bind(position);
            return convertView;

        }

        /**
         * 配置 关注状态
         * @param attentionIcon 关注图片
         * @param relation 关注状态
         */
        final void setFollowIcon(ImageView attentionIcon, String relation) {
            if (relation.equals("2")) {
                attentionIcon.setImageDrawable(ViewUtil.getDrawable(R.mipmap.has_been_focused_on));
            } else if (relation.equals("3")) {
                attentionIcon.setImageDrawable(ViewUtil.getDrawable(R.mipmap.focus_on_each_other));
            } else {
                attentionIcon.setImageDrawable(ViewUtil.getDrawable(R.mipmap.focus_on));
            }
        }

        public class Holder {
            TextView nameText;
            TextView integralText;
            CircleImageView avatar;
            ImageView levelIcon;
            ImageView sexIcon;
            ImageView attentionIcon;
            RelativeLayout itemLayout;
            /**
             * Stores the position last bound to this row. The click listeners use the position
             * captured in getView instead.
             */
            private int position;

            public void bindViews(View view) {
                avatar = (CircleImageView) view.findViewById(R.id.focus_head_image);
                nameText = (TextView) view.findViewById(R.id.name);
                itemLayout = (RelativeLayout) view.findViewById(R.id.rl_fans);
                levelIcon = (ImageView) view.findViewById(R.id.iv_level);
                sexIcon = (ImageView) view.findViewById(R.id.iv_sex);
                attentionIcon = (ImageView) view.findViewById(R.id.attention_to_state);
                integralText = (TextView) view.findViewById(R.id.tv_number_integral);
            }

            /**
             * Fills one row from the bean at this position. Branches that match no case leave the
             * recycled view's earlier state in place.
             */
            public void bind(int position) {
                this.position = position;
                ListFansBean bean = data.get(position);
                nameText.setText(bean.getUsername());
                // 加载头像
                ImageLoadProxy.displayImage(bean.getUsericon(), avatar);
                integralText.setText(bean.getIntegral());
                // A relation value other than the four listed leaves the attention icon as the
                // recycled row last set it.
                if (bean.getRelation().equals("1")) {  //关注
                    attentionIcon.setVisibility(View.VISIBLE);
                    attentionIcon.setImageResource(R.mipmap.focus_on);
                } else if (bean.getRelation().equals("2")) { //被关注
                    attentionIcon.setVisibility(View.VISIBLE);
                    attentionIcon.setImageResource(R.mipmap.has_been_focused_on);
                } else if (bean.getRelation().equals("3")) {  //互相关注
                    attentionIcon.setVisibility(View.VISIBLE);
                    attentionIcon.setImageResource(R.mipmap.focus_on_each_other);
                } else if (bean.getRelation().equals("self")) {
                    attentionIcon.setVisibility(View.GONE);
                    // The icon is hidden for the viewer's own row. Making it non-clickable means
                    // the follow request cannot start from it.
                    attentionIcon.setClickable(false);
                }

                //头像
                if ((bean.getUsericon().equals("")) && (bean.getSex() != null)) {
                    if (bean.getSex().equals("male")) {
                        avatar.setImageResource(R.mipmap.icon_defaultmale);
                    } else if (bean.getSex().equals("female")) {
                        avatar.setImageResource(R.mipmap.icon_defaultfemale);
                    } else {
                        avatar.setImageResource(R.mipmap.ic_default);
                    }
                }
                //配置 性别图标
                if (bean.getSex() != null) {
                    if (bean.getSex().equals("male")) {
                        sexIcon.setVisibility(View.VISIBLE);
                        sexIcon.setImageResource(R.mipmap.male);
                    } else if (bean.getSex().equals("female")) {
                        sexIcon.setVisibility(View.VISIBLE);
                        sexIcon.setImageResource(R.mipmap.female);
                    } else if (bean.getSex().equals("")) {
                        sexIcon.setVisibility(View.GONE);
                    }
                }
                //配置 个人认证图标
                if (bean.getUserlevel().equals("lover")) {
                    levelIcon.setVisibility(View.VISIBLE);
                    levelIcon.setImageResource(R.mipmap.ic_daren);
                } else if (bean.getUserlevel().equals("expert")) {
                    levelIcon.setVisibility(View.VISIBLE);
                    levelIcon.setImageResource(R.mipmap.ic_zhuanjia);
                } else {
                    levelIcon.setVisibility(View.GONE);
                }

            }
        }

    }
}
