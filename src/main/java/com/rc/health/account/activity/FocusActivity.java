/*
 * Shows a pull-to-refresh list of the accounts a user follows, with load-more paging and a follow
 * button on each row. Rows come from the local ConcernDao when no user is signed in; otherwise
 * they come from the server's concern list, ten per page. The activity's beanList is the single
 * shared list: loadData fills it, the Handler hops back to the main thread to call updateList, and
 * after the first non-empty load the adapter holds the same list object, so notifyDataSetChanged
 * redraws it. Tapping a row opens UserInformationActivity. Tapping a follow icon sends an add or
 * remove request and updates that row's relation in place.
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
import com.rc.health.account.bean.ListFocusBean;
import com.rc.health.data.DataManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.helper.utils.ImageLoadProxy;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.helper.view.RefreshLayout;
import com.rc.health.home.bean.Concern;
import com.rc.health.home.dao.ConcernDao;
import com.rc.health.lib.utils.ActivityUtils;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.NetUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;
import com.rc.health.helper.view.CircleImageView;
import com.swipeitemlayout.BGASwipeItemLayout;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own pull-to-refresh listener, its own click listener for the back and shut-down
 * controls, and its own load-more listener for RefreshLayout.
 */
public class FocusActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RefreshLayout.OnLoadListener {

    private LinearLayout backLayout;
    private ListView listView;
    private LinearLayout shutDownLayout;
    private TextView titleText,emptyText,nameText;
    private ImageView menuImage;

    RefreshLayout refreshLayout;
    FrameLayout emptyLayout;
    /**
     * The user whose follow list is requested; read from the "userid" extra, and loadData falls
     * back to the signed-in user's id when it is empty.
     */
    private String userId ;
    private String userName;
    /**
     * Any non-empty "flag" extra shows the menu image and makes the shut-down control clickable.
     */
    private String flag;
    private ListFocusAdapter adapter;
    private List<BGASwipeItemLayout> swipeItems = new ArrayList<>();
    /**
     * Row data. Once updateList has built the adapter, the adapter's items field refers to this
     * same list, so every clear and append made here reaches the ListView after
     * notifyDataSetChanged.
     */
    ArrayList<ListFocusBean> beanList = new ArrayList<>();
    /**
     * Page number sent to the server. onRefresh sets it to 1 and onLoad increments it; a page-1
     * response replaces the rows and any later page appends to them.
     */
    int page;
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_focus;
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
        refreshLayout=(RefreshLayout)findViewById(R.id.swipe_refresh);
        shutDownLayout=(LinearLayout)findViewById(R.id.shut_down);
        titleText=(TextView)findViewById(R.id.text);
        emptyLayout=(FrameLayout)findViewById(R.id.emptydeault_layout);
        emptyText=(TextView)findViewById(R.id.errorMessage);
        menuImage=(ImageView)findViewById(R.id.menutext);
        nameText=(TextView)findViewById(R.id.name);
        // Default empty-state text; onRefresh overwrites it with the no-connection string when
        // offline, and nothing in this class sets it back.
        emptyText.setText("暂无关注");
        setupRefreshLayout();
        // Registering here lets ActivityUtils.finishAll, called from the shut-down control, close
        // this screen together with the other registered activities.
        ActivityUtils.addActivity(this);
    }


    /**
     * Points both pull-to-refresh and load-more callbacks at this activity. The shut-down click is
     * registered here while the back click is registered in initEvent; both go to onClick.
     */
    private void setupRefreshLayout() {
        refreshLayout.setColorSchemeColors(
                ViewUtil.getColor(R.color.colorPrimary),
                ViewUtil.getColor(R.color.colorAccent),
                ViewUtil.getColor(R.color.colorPrimaryDark));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        shutDownLayout.setOnClickListener(this);

    }
    @Override
    protected void initEvent() {
        backLayout.setOnClickListener(this);
        // The empty or offline placeholder doubles as a retry button: it swaps back to the list
        // and reloads.
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                // The spinner is posted so it starts on a later UI pass; calling onRefresh
                // directly does not show the spinner by itself.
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
        // Deferred the same way as in the retry click, so the spinner is shown once the layout is
        // ready rather than during setup.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // The extras are read before onRefresh, whose load runs 2000 ms later, so userId is
        // already set when loadData first uses it.
        userId = getIntent().getStringExtra("userid");
        flag=getIntent().getStringExtra("flag");
        if( TextUtils.isEmpty(flag)){
            menuImage.setVisibility(View.GONE);
            shutDownLayout.setClickable(false);
        }else {
            menuImage.setVisibility(View.VISIBLE);
            shutDownLayout.setClickable(true);
        }
        userName=getIntent().getStringExtra("name");
        if(userName!=null){
            nameText.setText(userName);
        }
       // Starts the first load through the same delayed path a pull gesture uses, so page is set
       // to 1 before the first request.
       onRefresh();
    }

    @Override
    protected void initComplete() {

    }
    /**
     * Fills beanList from one of two sources, chosen by whether DataManager has a signed-in user
     * id. Both paths end by sending message 1100000 so updateList runs on the Handler's thread.
     */
    public void loadData(){

        ConcernDao concernDao = new ConcernDao(FocusActivity.this);
        // With no signed-in user, every call re-reads all stored rows and ignores page.
        // contains(), which relies on the bean's equals, keeps repeated calls from adding the same
        // row twice.
        if (TextUtils.isEmpty(DataManager.getUserId())) {
            List<Concern> objects = concernDao.listAll();
            for (int i = 0; i < objects.size(); i++) {
                ListFocusBean bean = new ListFocusBean(objects.get(i).getCollect(), objects.get(i).getFans(), objects.get(i).getUsername(), objects.get(i).getUsericon(),
                        objects.get(i).getUserid(),objects.get(i).getUserlevel());
                if (!beanList.contains(bean)) {
                    beanList.add(bean);
                }
            }
            // Sent even when the DAO returns nothing, so updateList can switch to the empty
            // layout.
            handler.sendEmptyMessage(1100000);
        }else {
            if(TextUtils.isEmpty(userId)){
                userId= DataManager.getUserId();
            }
            // Arguments in order: the listed user, the page as a string, a page size of "10", and
            // the signed-in user's id.
            ServiceEngine.getInstance().getApiShare().queryConcernList(userId, page + "", "10", DataManager.getUserId(), new ResponseHandler() {
                @Override
                public void onResponse(int statusCode, String errMsg, JSONObject response) {
                    if (statusCode == 200) {
                        try {
                            if (response.getInt("code") == ErrorCode.SUCCESS) {
                                // Example: after a refresh (page 1) the list is cleared and up to
                                // 10 rows are added; after one onLoad (page 2) up to 10 more are
                                // appended behind them.
                                if (page == 1) {
                                    beanList.clear();
                                }
                                JSONArray serviceArray = response.getJSONArray("data");
                                // optString returns "" for a missing key, so every field of a
                                // server-built bean is a non-null string; bind relies on this when
                                // it calls equals on the icon and relation.
                                for (int j = 0; j < serviceArray.length(); j++) {
                                    ListFocusBean bean = new ListFocusBean();
                                    JSONObject serviceObject = serviceArray.optJSONObject(j);
                                    bean.setUserid(serviceObject.optString("userid"));
                                    bean.setUsericon(serviceObject.optString("usericon"));
                                    bean.setFans(serviceObject.optString("fans"));
                                    bean.setPublicNum(serviceObject.optString("publicNum"));
                                    bean.setUsername(serviceObject.optString("username"));
                                    bean.setIntegral(serviceObject.optString("integral"));
                                    bean.setConcern(serviceObject.optString("concern"));
                                    bean.setCollect(serviceObject.optString("collect"));
                                    bean.setUserlevel(serviceObject.optString("userlevel"));
                                    bean.setSex(serviceObject.optString("sex"));
                                    bean.setRelation(serviceObject.optString("relation"));
                                    beanList.add(bean);
                                }
                            }
                            // Both indicators are reset whenever the result code is read,
                            // including a code other than SUCCESS. An exception from getInt or
                            // getJSONArray skips these two calls.
                            refreshLayout.setLoading(false);
                            refreshLayout.setRefreshing(false);
                        } catch (Exception ex) {
                            LogUtils.error("RedCherry", ex);
                        }
                        // Sent after the try block, so the list is redrawn even after a parse
                        // exception. A status other than 200 sends nothing.
                        handler.sendEmptyMessage(1100000);
                    }
                }
            });
        }

    }
    // Updates the list once new data has been loaded
    Handler handler = new Handler() {
        // The Handler is created in a field initializer while the activity is constructed on the
        // main thread, so it is bound to the main looper; updateList therefore runs on the UI
        // thread whichever thread delivers the network callback. Only what == 1100000 is handled.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1100000:
                    updateList();
                    break;
            }

        }
    };
    @Override
    public void onClick(View v) {
        // Back closes only this screen; shut-down closes every activity registered through
        // ActivityUtils.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.shut_down:
                ActivityUtils.finishAll();
                break;

        }
    }

    @Override
    public void onRefresh() {
        // Going offline shows the message but does not return, so the delayed reload below is
        // still scheduled.
        if (!NetUtils.isConnected(this)) {
            emptyText.setText(R.string.no_internet_connection);
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        // After 2000 ms the list restarts at page 1. setRefreshing(false) runs right after the
        // request is started, so the spinner hides before the response arrives; the response
        // callback then hides it again.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadData();
                refreshLayout.setRefreshing(false);
            }
        }, 2000);
    }


    @Override
    public void onLoad() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: after a refresh page is 1, so the first onLoad moves it to 2 and asks
                // for rows 11 to 20. The toast branch runs only when the increment leaves page at
                // 0.
                page++;
                if (page != 0) {
                    loadData();
                } else {
                    Toast.makeText(getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                }
            }
        }, 2000);
    }
    /**
     * Binds beanList to the ListView, or shows the empty layout when there are no rows.
     */
    public void updateList(){
        if(beanList.size()!=0){
            // On the first non-empty call the adapter is built around a throwaway empty list and
            // then pointed at beanList, so later calls only need to notify it.
            if (adapter == null) {
                adapter = new ListFocusAdapter(new ArrayList<ListFocusBean>(), this);
                adapter.setItems(beanList);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }else{
            // The list is hidden here; only the empty layout's click handler makes it visible
            // again.
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }


    }
    /**
     * Adapter over a list that it shares by reference with the activity after setItems. Each row
     * shows the avatar, name, points, sex, level and follow icons, and its listeners are rebound
     * on every getView.
     */
    public class ListFocusAdapter extends BaseAdapter{
        ArrayList<ListFocusBean> items = new ArrayList<>();
        private Context context;
        public ListFocusAdapter( ArrayList<ListFocusBean> items,Context context) {
            super();
            this.items=items;
            this.context = context;
        }

        /**
         * Stores the given reference rather than a copy, so later changes the caller makes to that
         * list are what the adapter shows.
         */
        public void setItems(ArrayList<ListFocusBean> items) {
            this.items = items;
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
            // Row ids are just positions, so they change whenever rows are inserted or cleared.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            // Recycled rows reuse the Holder stored in the view's tag, so findViewById runs only
            // when a row view is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_focus, null);
                holder = new Holder();
                holder.bindViews(convertView);
                holder.prepare();
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.levelImage.setTag(items.get(position).getUsericon());
            // Listeners are replaced on every getView, so the captured position always matches the
            // row that the view currently shows.
            holder.rootLayout.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListFocusBean bean = items.get(position);

                    Intent intent = new Intent();
                    intent.setClass(FocusActivity.this, UserInformationActivity.class);
                    // The user id is read from beanList while the other extras come from items;
                    // after setItems both refer to the same list, so they describe the same row.
                    intent.putExtra("userid", beanList.get(position).getUserid());
                    intent.putExtra("username", bean.getUsername());
                    intent.putExtra("usericon", bean.getUsericon());
                    intent.putExtra("integral", bean.getIntegral());
                    intent.putExtra("sex", bean.getSex());
                    intent.putExtra("userlevel", bean.getUserlevel());
                    intent.putExtra("fans", bean.getFans());
                    intent.putExtra("concern", bean.getConcern());
                    intent.putExtra("flag", "closs");
                    FocusActivity.this.startActivity(intent);
                }
            });
            holder.attentionImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.attentionImage.getDrawable();
                    final String relation = items.get(position).getRelation();
                    LogUtils.debug("RedCherry", "点击关注");
                    final JSONArray array = new JSONArray();
                    // The row's user id must parse as an int; otherwise the click throws
                    // NumberFormatException before any request is sent.
                    array.put(Integer.parseInt(items.get(position).getUserid()));
                    final String type;
                    // Example: relation "1" sends "add"; "2", "3" or any other value sends
                    // "remove".
                    type = relation.equals("1") ? "add" : "remove";
                    ServiceEngine.getInstance().getApiShare().doConcern(DataManager.getUserId(),
                            array, type, new ResponseHandler() {
                                @Override
                                public void onResponse(int statusCode, String errMsg, JSONObject response) {
                                    try {
                                        if (statusCode == 200) {
                                            if (response.getInt("code") == ErrorCode.SUCCESS) {

                                                // After a successful remove, the row is set to "1"
                                                // locally. After an add, the new relation is taken
                                                // from data[0].relation in the response. Because the
                                                // holder may have been rebound to another row while
                                                // the request was pending, its icon is redrawn only
                                                // if holder.position still equals this row; the
                                                // item's data is updated either way.
                                                if (relation.equals("2") || relation.equals("3")) {
                                                    items.get(position).setRelation("1");
                                                    if (holder.position == position) setRelationIcon(holder.attentionImage, "1");
                                                } else {
                                                    JSONArray array = response.getJSONArray("data");
                                                    String newRelation = array.getJSONObject(0).getString("relation");
                                                    if (holder.position == position) setRelationIcon(holder.attentionImage, newRelation);
                                                    items.get(position).setRelation(newRelation);
                                                }
                                            }

                                            // The event is posted for every status-200 response,
                                            // whatever its result code, unless an exception was
                                            // thrown before this line.
                                            EventBus.getDefault().post(new LMEvent(1000000, ""));
                                        }
                                    } catch (Exception ex) {
                                        LogUtils.error("RedCherry", ex);
                                    }
                                }
                            });
                }
            });
            holder.bind(position);
            return convertView;
        }
        /**
         * Maps "2" and "3" to their icons and any other value, including "1", to the focus_on
         * icon. Unlike bind, it never hides the view.
         */
        final void setRelationIcon(ImageView attentionImage, String relation) {
            if (relation.equals("2")) {
                attentionImage.setImageDrawable(ViewUtil.getDrawable(R.mipmap.has_been_focused_on));
            } else if (relation.equals("3")) {
                attentionImage.setImageDrawable(ViewUtil.getDrawable(R.mipmap.focus_on_each_other));
            } else {
                attentionImage.setImageDrawable(ViewUtil.getDrawable(R.mipmap.focus_on));
            }
        }
        /**
         * Caches one row's views. position records the row it was last bound to, which the follow
         * callback checks.
         */
        public class Holder{
            CircleImageView headImage;
            TextView nameText;
            BGASwipeItemLayout swipeLayout;
            RelativeLayout rootLayout;
            ImageView levelImage;
            ImageView sexImage;
            TextView integralText;
            ImageView attentionImage;
            public void bindViews(View view){
                headImage =(CircleImageView)view.findViewById(R.id.focus_head_image);
                nameText=(TextView)view.findViewById(R.id.name);
                swipeLayout=(BGASwipeItemLayout)view.findViewById(R.id.sil_item_swipe_root);
                rootLayout=(RelativeLayout)view.findViewById(R.id.rl_focus);
                levelImage=(ImageView)view.findViewById(R.id.iv_level);
                sexImage=(ImageView)view.findViewById(R.id.iv_sex);
                integralText=(TextView)view.findViewById(R.id.tv_number_integral);
                attentionImage=(ImageView)view.findViewById(R.id.attention_to_state);
            }
            /**
             * Updated on every bind; the asynchronous follow response compares against it to see
             * whether this view still shows the same row.
             */
            private int position;
            public void bind(int position){
                this.position = position;
                ListFocusBean listFocusBean = items.get(position);
                nameText.setText(listFocusBean.getUsername());
                ImageLoadProxy.displayImage(listFocusBean.getUsericon(), headImage);
                integralText.setText(listFocusBean.getIntegral());
                // Values other than these four leave the icon exactly as the view's previous
                // binding left it. getView sets a click listener, which makes the icon clickable,
                // before calling bind, so for "self" rows the setClickable(false) here is the
                // final state.
                if(listFocusBean.getRelation().equals("1")){
                    attentionImage.setVisibility(View.VISIBLE);
                    attentionImage.setImageResource(R.mipmap.focus_on);

                }else if(listFocusBean.getRelation().equals("2")){
                    attentionImage.setVisibility(View.VISIBLE);
                    attentionImage.setImageResource(R.mipmap.has_been_focused_on);
                }else if(listFocusBean.getRelation().equals("3")){
                    attentionImage.setVisibility(View.VISIBLE);
                    attentionImage.setImageResource(R.mipmap.focus_on_each_other);
                }else if(listFocusBean.getRelation().equals("self")){
                    attentionImage.setVisibility(View.GONE);
                    attentionImage.setClickable(false);
                }
                // The default avatar is chosen only for an empty icon URL and a non-null sex:
                // "male", "female", or the generic icon for any other value. It is set after the
                // displayImage call above.
                if(listFocusBean.getUsericon().equals("")){
                    if(listFocusBean.getSex()!=null){
                        if(listFocusBean.getSex().equals("male")){
                            headImage.setImageResource(R.mipmap.icon_defaultmale);
                        }else if(listFocusBean.getSex().equals("female")){
                            headImage.setImageResource(R.mipmap.icon_defaultfemale);
                        }else {
                            headImage.setImageResource(R.mipmap.ic_default);
                        }
                    }
                }
                // A null sex leaves the sex icon in whatever state the recycled view had; an empty
                // or unrecognised value hides it.
                if(listFocusBean.getSex()!=null){
                    if(listFocusBean.getSex().equals("male")){
                        sexImage.setVisibility(View.VISIBLE);
                        sexImage.setImageResource(R.mipmap.male);
                    }else if(listFocusBean.getSex().equals("female")) {
                        sexImage.setVisibility(View.VISIBLE);
                        sexImage.setImageResource(R.mipmap.female);
                    }else if(listFocusBean.getSex().equals("")){
                        sexImage.setVisibility(View.GONE);
                    }else {
                        sexImage.setVisibility(View.GONE);
                    }
                }
                // this.position was set at the top of bind, so this reads the same row as
                // listFocusBean. "lover" and "expert" show their icons, and any other non-null
                // level hides the icon.
                if(items.get(this.position).getUserlevel()!=null){
                    if(items.get(this.position).getUserlevel().equals("lover")){
                        levelImage.setVisibility(View.VISIBLE);
                        levelImage.setImageResource(R.mipmap.ic_daren);
                    }else if(items.get(this.position).getUserlevel().equals("expert")){
                        levelImage.setVisibility(View.VISIBLE);
                        levelImage.setImageResource(R.mipmap.ic_zhuanjia);
                    }else {
                        levelImage.setVisibility(View.GONE);
                    }
                }

            }
            /**
             * Called once for each newly inflated row, after bindViews and before the holder is
             * stored in the tag; it currently does nothing.
             */
            public void prepare(){

            }
        }
    }
}
