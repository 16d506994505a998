/*
 * Lists the user's collected shares. With no user id they are read from the local CollectDao;
 * otherwise they are fetched from the server 10 at a time. onRefresh resets pageIndex to 1 and
 * onLoad advances it, and both call loadCollections after a one-second delay. loadCollections
 * fills the shared collections list and sends message 1100000 to the handler, which calls
 * updateList. updateList switches between the list and the empty/error layout and builds the
 * adapter on the first data. Tapping a row opens ShareInfoActivity with that share's id.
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

import com.rc.health.R;
import com.rc.health.account.bean.ListCollectionBean;
import com.rc.health.data.DataManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.helper.utils.GsonTools;
import com.rc.health.helper.utils.ImageLoadProxy;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.helper.view.RefreshLayout;
import com.rc.health.home.activity.ShareInfoActivity;
import com.rc.health.home.bean.Collect;
import com.rc.health.home.dao.CollectDao;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.NetUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;
import com.rc.health.helper.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CollectionActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RefreshLayout.OnLoadListener {
    private LinearLayout backLayout;
    private ListView listView;
    private ListCollectionAdapter adapter;
    private List<String> tags;
    RefreshLayout refreshLayout;
    /**
     * One-based page number sent to the server; page 1 replaces the list, and higher pages append
     * to it.
     */
    int pageIndex;
    FrameLayout emptyLayout;
    private TextView titleView;
    private TextView errorView;
    /**
     * Holds only the most recently parsed server item.
     */
    ListCollectionBean currentBean;
    /**
     * Accumulated collections; after the first updateList the adapter holds this same list, so
     * later changes show up through notifyDataSetChanged.
     */
    ArrayList<ListCollectionBean> collections = new ArrayList<ListCollectionBean>();
    /**
     * Created when the activity is constructed, so it is bound to that thread's looper;
     * loadCollections reaches updateList only through a message sent to this handler.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // data loaded, refresh the list
                case 1100000:
                  updateList();
                    break;
            }
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        // The paired onResume/onPause calls let the Umeng analytics SDK track time spent on this
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_collection;
    }

    @Override
    protected void initView() {
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        listView = (ListView) findViewById(R.id.listview);
        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_refresh);
        titleView = (TextView) findViewById(R.id.text);
        emptyLayout = (FrameLayout) findViewById(R.id.emptydeault_layout);
        errorView = (TextView) findViewById(R.id.errorMessage);
        // Default empty-state text; onRefresh replaces it with the no-connection message when the
        // network is down.
        errorView.setText("暂无收藏");
        setupRefresh();
    }
    private void setupRefresh() {
        refreshLayout.setColorSchemeColors(ViewUtil.getColor( R.color.colorPrimary), ViewUtil.getColor(R.color.colorAccent),ViewUtil.getColor( R.color.colorPrimaryDark));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
    }
    @Override
    protected void initEvent() {
        backLayout.setOnClickListener(this);
        // The empty or error layout acts as a retry button: it hides itself, shows the list area
        // with the spinner and reloads from page 1.
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                // The spinner change is posted rather than called directly, so it runs from the
                // view's message queue after the current step finishes.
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
    public void loadCollections(){

        // An empty user id selects the local store; any other id queries the server for the
        // current pageIndex.
        if (TextUtils.isEmpty(DataManager.getUserId())) {
            // not logged in: read collections stored locally
            CollectDao dao = new CollectDao(this);
            List<Collect> list = dao.listAll();
            for (int i = 0; i < list.size(); i++) {
                String body = list.get(i).body;
                ListCollectionBean bean = GsonTools.fromJson(body, ListCollectionBean.class);
                // Duplicates are filtered with contains, which relies on ListCollectionBean
                // equality. This branch ignores pageIndex, loads every stored item at once and
                // never clears the list, so a refresh only adds items that are not already
                // present.
                if (!collections.contains(bean)) {
                    collections.add(bean);
                    LogUtils.debug("RedCherry", body);
                }
            }
            handler.sendEmptyMessage(1100000);
        } else {
            ServiceEngine.getInstance().getApiShare().queryCollectList(
                    DataManager.getUserId(), pageIndex + "", "10", new ResponseHandler() {
                        @Override
                        public void onResponse(int statusCode, String errMsg, JSONObject response) {
                            // On any status other than 200 no message is sent, so the list and the
                            // empty state stay as they were.
                            if (statusCode == 200) {
                                try {
                                    if (response.getInt("code") == ErrorCode.SUCCESS) {
                                        // Example: page 1 returns 10 items, giving 10 in the list;
                                        // onLoad then asks for page 2, and 4 more items bring it
                                        // to 14.
                                        if(pageIndex ==1){
                                            collections.clear();
                                        }
                                        JSONArray jsonArray = response.getJSONArray("data");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            currentBean = GsonTools.fromJson(jsonArray.get(i).toString(), ListCollectionBean.class);
                                            collections.add(currentBean);
                                        }
                                    }
                                } catch (Exception e) {
                                    // A parse failure is only logged; the items parsed before it
                                    // stay in the list, and the handler is still notified below.
                                    LogUtils.error("RedCherry", e);
                                }
                                handler.sendEmptyMessage(1100000);
                            }
                        }
                    });
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {

        // Going offline shows the error layout but does not stop the delayed load below from
        // running.
        if(!NetUtils.isNetworkAvailable(this)){
            errorView.setText(R.string.no_internet_connection);
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        // After one second the page is reset to 1 and loaded. The spinner is stopped as soon as
        // loadCollections returns, not when a server reply arrives.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageIndex = 1;
                loadCollections();
                refreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    @Override
    public void onLoad() {
        // Paging is delayed by one second through the same handler that later delivers the update
        // message.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageIndex++;
                // Because pageIndex is incremented just before this test, the toast is shown only
                // if the index reaches exactly zero; every other value loads the next page and
                // clears the loading indicator.
                if(pageIndex ==0){
                    Toast.makeText(getApplicationContext(),"没有更多数据",Toast.LENGTH_SHORT).show();
                }else{
                    loadCollections();
                    refreshLayout.setLoading(false);
                }

            }
        }, 1000);
    }
    public void updateList(){
        // An empty list hides the list area and shows the empty layout with whatever text
        // errorView currently holds.
        if(collections.size() !=0){
            if (adapter == null) {
                // The adapter starts with its own empty list and is then switched to collections.
                // From then on both share one list, so only notifyDataSetChanged is needed
                // afterwards.
                adapter = new ListCollectionAdapter(new ArrayList<ListCollectionBean>(),CollectionActivity.this);
                adapter.setBeans(collections);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            refreshLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }else{
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds ListCollectionBean items to item_collection rows, reusing each row's views through a
     * Holder kept in the view's tag.
     */
    public class ListCollectionAdapter extends BaseAdapter {
        ArrayList<ListCollectionBean> beans = new ArrayList<ListCollectionBean>();
        private Context context;

        public ListCollectionAdapter(ArrayList<ListCollectionBean> beans, Context context) {
            this.beans = beans;
            this.context = context;
        }

        public void setBeans(ArrayList<ListCollectionBean> beans) {
            this.beans = beans;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public Object getItem(int position) {
            return beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, so they change whenever the list is cleared or
            // reordered.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewgroup) {
            Holder holder = null;

            // A new row is inflated and given its listener once; recycled rows reuse their Holder,
            // and bind refreshes both the content and the stored position.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_collection, null);
                holder = new Holder();
                holder.findViews(view);
                holder.setListeners();
                view.setTag(holder);

            } else {
                holder = (Holder) view.getTag();
            }
            holder.bind(position);
            return view;
        }

        public class Holder {
            CircleImageView avatar;
            RelativeLayout itemLayout;
            TextView nameView, timeView, starView, contentView, commentView,scanView;
            ImageView shareImage,levelIcon;
            ImageView sexIcon;
            /**
             * Updated on every bind and read when the row is clicked, so a recycled row opens the
             * share it currently shows.
             */
            int position;

            public void findViews(View v) {
                avatar = (CircleImageView) v.findViewById(R.id.profile_img);
                nameView = (TextView) v.findViewById(R.id.profile_name);
                timeView = (TextView) v.findViewById(R.id.time);
                starView = (TextView) v.findViewById(R.id.star);
                scanView = (TextView)v.findViewById(R.id.tv_scan);
                contentView = (TextView) v.findViewById(R.id.weibo_Content);
                shareImage = (ImageView)v.findViewById(R.id.share_image);
                itemLayout = (RelativeLayout) v.findViewById(R.id.ll_all);
                levelIcon = (ImageView)v.findViewById(R.id.iv_level);
                commentView = (TextView)v.findViewById(R.id.tv_comment);
                sexIcon = (ImageView)v.findViewById(R.id.sex);
            }

            public void bind(int position) {
                this.position = position;
                ListCollectionBean bean = ListCollectionAdapter.this.beans.get(position);
                nameView.setText(bean.username);
                ImageLoadProxy.displayImage(bean.usericon, avatar);
                timeView.setText(bean.sharetime);
                starView.setText("喜欢~"+bean.agree);
                scanView.setText("阅读~"+bean.read);
                commentView.setText("评论~"+bean.comment);
                contentView.setText(bean.sharesubject);
                // Only "male", "female" and the empty string change the sex icon; for null or any
                // other value it is left as it was.
                if(bean.sex!=null){
                    if(bean.sex.equals("male")){
                       sexIcon.setVisibility(View.VISIBLE);
                        sexIcon.setImageResource(R.mipmap.male);
                    }else if(bean.sex.equals("female")){
                        sexIcon.setVisibility(View.VISIBLE);
                        sexIcon.setImageResource(R.mipmap.female);
                    }else if(bean.sex.equals("")){
                        sexIcon.setVisibility(View.GONE);
                    }
                }
                // An empty usericon is replaced with a default avatar chosen by sex, set after the
                // displayImage call above. When sex is null no default is set.
                if(bean.usericon.equals("")){
                    if(bean.sex!=null){
                        if(bean.sex.equals("male")){
                            avatar.setImageResource(R.mipmap.icon_defaultmale);
                        }else if(bean.sex.equals("female")){
                            avatar.setImageResource(R.mipmap.icon_defaultfemale);
                        }else {
                            avatar.setImageResource(R.mipmap.ic_default);
                        }
                    }
                }
                // Only the first image of a share is shown, and the row's image is cleared when
                // there are none.
                if(bean.imageurls.size()!=0){
                    ImageLoadProxy.displayImage(bean.imageurls.get(0).url,shareImage);
                }else ImageLoadProxy.displayImage(null,shareImage);
             // "lover" shows the ic_daren badge, "expert" shows ic_zhuanjia, and any other level
             // hides the badge.
             if(ListCollectionAdapter.this.beans.get(this.position).userlevel.equals("lover")){
                 levelIcon.setVisibility(View.VISIBLE);
                 levelIcon.setImageResource(R.mipmap.ic_daren);
             }else if(ListCollectionAdapter.this.beans.get(this.position).userlevel.equals("expert")){
                 levelIcon.setVisibility(View.VISIBLE);
                 levelIcon.setImageResource(R.mipmap.ic_zhuanjia);
             }else{
                 levelIcon.setVisibility(View.GONE);
             }
            }
            public void setListeners() {
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(CollectionActivity.this, ShareInfoActivity.class);
                        // The share id is looked up when the row is clicked, using the holder's
                        // current position rather than the one it had when the listener was
                        // created.
                        intent.putExtra("shareId",ListCollectionAdapter.this.beans.get(position).shareid);
                        CollectionActivity.this.startActivity(intent);
                    }
                });
            }
        }

    }

}
