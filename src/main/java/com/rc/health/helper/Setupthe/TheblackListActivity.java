/*
 * Shows the signed-in user's block list as pages of JSON rows fetched from the server, and lets
 * the user swipe a row to reveal a delete button that asks the server to take that user off the
 * list. Pull-to-refresh resets the page to 1 and reloads after 1000 ms, and load-more fetches the
 * next page after the same delay. Server callbacks post message 1100001 to handler, which runs
 * updateList to show either the rows or the empty view. items is shared by the adapter and the
 * network callbacks. openedItems tracks swiped-open rows so that opening one closes the rest.
 */
package com.rc.health.helper.Setupthe;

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
import android.widget.TextView;

import com.rc.health.R;
import com.rc.health.data.DataManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.helper.utils.ImageLoadProxy;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.helper.view.CircleImageView;
import com.rc.health.helper.view.RefreshLayout;
import com.rc.health.lib.utils.NetUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;
import com.swipeitemlayout.BGASwipeItemLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own refresh, load-more and back-click listener. setupRefreshLayout registers it
 * with refreshLayout, and initEvent registers it with backLayout.
 */
public class TheblackListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RefreshLayout.OnLoadListener {

    private LinearLayout backLayout;


    ListView listView;
    TheblackListAdapter adapter;
    RefreshLayout refreshLayout;
    /**
     * Rows as raw JSON objects. getView reads "username" and "usericon" from each row, and
     * deleteUser reads "userid".
     */
    ArrayList<JSONObject> items;
    FrameLayout emptyLayout;
    TextView errorMessage;
    /**
     * Next page to request. It is 0 until onRefresh's delayed task sets it to 1, and each
     * successful loadData increments it.
     */
    int page;
    /**
     * Passed unchanged to doBlack by every deleteUser call. Nothing shown here reassigns it.
     */
    private String action = "remove";
    /**
     * Swipe rows currently reported open. The delegate set in ViewHolder.bind adds and removes
     * them, and both close methods empty the list.
     */
    List<BGASwipeItemLayout> openedItems = new ArrayList<>();
    /**
     * A no-argument Handler binds to the thread that creates it, here the main thread, so
     * updateList runs on the UI thread even when the message comes from a network callback.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // The only message code this class sends: loadData sends it after every answer,
                // and deleteUser sends it after HTTP 200 answers.
                case 1100001:
                    // 更新列表内容
                    updateList();
                    break;


                default:
                    break;
            }
        }
    };

    /**
     * 布局ID
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_theblacklist;
    }

    /**
     * 初始化布局View
     */
    @Override
    protected void initView() {

        backLayout = (LinearLayout) findViewById(R.id.ll_back);

        listView = (ListView) findViewById(R.id.lv_listview);
        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_refresh);
        emptyLayout = (FrameLayout) findViewById(R.id.emptydeault_layout);
        errorMessage = (TextView) findViewById(R.id.errorMessage);
        // Needs refreshLayout, so it must run after that findViewById.
        setupRefreshLayout();

        //返回键
        View back = findViewById(R.id.ll_back);
        ImageView left = (ImageView) back.findViewById(R.id.backtext);
        left.setImageResource(R.mipmap.ic_back);

        //标题
        View title = findViewById(R.id.ll_title);
        TextView center = (TextView) title.findViewById(R.id.text);
        center.setText(R.string.theblack);
        center.setTextColor(getResources().getColor(R.color.color_theme));
    }

    /**
     * 初始化监听器
     */
    @Override
    protected void initEvent() {

        backLayout.setOnClickListener(this);
        // 点击空白页时重新刷新
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Undo what updateList or an offline onRefresh did, which is hide refreshLayout,
                // before starting a new refresh.
                emptyLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                // Deferred to the view's queue so the spinner starts after the visibility change
                // is applied.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                });
            }
        });


    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {

        // Must exist before the adapter is attached, because getCount reads its size.
        items = new ArrayList<JSONObject>();

        adapter = new TheblackListAdapter();
        listView.setAdapter(adapter);
        // Only the spinner start is deferred. onRefresh runs at once, and it delays the actual
        // request itself.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        onRefresh();
    }

    /**
     * 初始化完成
     */
    @Override
    protected void initComplete() {

    }

    /**
     * 返回键
     */
    @Override
    public void onClick(View v) {
        // Only backLayout is registered with this listener, so any click that reaches here closes
        // the screen.
        finish();

    }
    /**
     * 设置刷新
     */
    private void setupRefreshLayout() {
        refreshLayout.setColorSchemeColors(ViewUtil.getColor(R.color.colorPrimary), ViewUtil.getColor(R.color.colorAccent),
                ViewUtil.getColor(R.color.colorPrimaryDark));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);

    }

    /**
     * With rows, it refreshes the adapter and shows the list that onRefresh hid at 900 ms. With
     * none, it swaps refreshLayout for emptyLayout, and a tap on emptyLayout reruns onRefresh.
     */
    public void updateList() {
        if (items.size() > 0) {
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests page `page` with a page size of 10, both sent as strings, for the current user. The
     * callback may fire after several refreshes have overlapped, and each answer updates the same
     * items list.
     */
    final void loadData() {

        ServiceEngine.getInstance().getApiShare().queryBlackList(DataManager.getUserId(), "" + page, "10", new ResponseHandler() {

            @Override
            public void onResponse(int statusCode, String description, JSONObject response) {
                if (statusCode == 200) {
                    try {
                        int code = response.getInt("code");
                        JSONArray array = response.getJSONArray("data");
                        if (code == ErrorCode.SUCCESS) {
                            if (page == 1) {
                                items.clear();
                            }


                            // The page advances only on code 1000. Page 1 clears the list first,
                            // so a refresh replaces the rows and later pages append. Example: a
                            // refresh sets page to 1 and items are cleared and filled, then page
                            // becomes 2. The next call to onLoad() then requests "2" with size "10".
                            page++;
                            for (int i = 0; i < array.length(); i++) {
                                items.add(array.getJSONObject(i));
                            }
                        }
                        // Both indicators stop whether or not the code was success.
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoading(false);
                    } catch (Exception e) {
                    }
                } else {
                    // Non-200 answers clear only the load-more indicator.
                    refreshLayout.setLoading(false);
                }
                // Sent for every answer, also when parsing threw or the request failed, so each
                // ends in updateList.
                handler.sendEmptyMessage(1100001);
            }
        });
    }


    /**
     * Sends action with a one-element JSON array holding the row's "userid". If reading userid
     * throws, the array goes out empty.
     */
    public void deleteUser(final JSONObject focus, final int position) {
        JSONArray jArrayUserId = new JSONArray();
        try {

            jArrayUserId.put(focus.getString("userid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServiceEngine.getInstance().getApiShare().doBlack(DataManager.getUserId(),
                action, jArrayUserId, new ResponseHandler() {
                    @Override
                    public void onResponse(int statusCode, String description, JSONObject response) {
                        if (statusCode == 200) {
                            try {
                                int code = response.getInt("code");
                                if (code == ErrorCode.SUCCESS) {
                                    // Removes the user the row showed, wherever a reload or another
                                    // removal has moved it. The local list changes only after the
                                    // server answers code 1000.
                                    items.remove(focus);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                            }
                            // For HTTP 200 answers this lets updateList switch to the empty view
                            // once the last row is gone.
                            handler.sendEmptyMessage(1100001);
                        }
                    }
                });
    }

    /**
     * Looks the row up at click time and passes the JSON object itself, so the later removal is
     * not tied to the index.
     */
    public void deleteItem(int position) {
        deleteUser(items.get(position), position);

    }

    /*
* 关闭所有item dismiss
*/
    public void closeAllSwipeItems() {
        // Animated close, used when another row begins to open.
        for (BGASwipeItemLayout swipeItemLayout : openedItems) {
            swipeItemLayout.closeWithAnim();
        }

        openedItems.clear();
    }

    /**
     * Same as closeAllSwipeItems but without animation, for use right after a delete click.
     */
    public void ungroupSwipeItems() {
        for (BGASwipeItemLayout swipeItemLayout : openedItems) {
            swipeItemLayout.close();
        }

        openedItems.clear();
    }

    @Override
    public void onLoad() {
        // Waits 1000 ms and then requests the current page without resetting it, so a successful
        // answer appends rows.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }

        }, 1000);
    }

    @Override
    public void onRefresh() {
        // When NetUtils.isNetworkAvailable returns false, the empty view shows the no-connection text. The delayed
        // reload below is still scheduled in either case.
        if (!NetUtils.isNetworkAvailable(this)) {
            emptyLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    errorMessage.setText(R.string.no_internet_connection);
                }
            });
        } else {
            errorMessage.setText("没有数据哦!点击刷新");
        }
        // At 1000 ms the spinner is cleared and page is reset to 1, so a successful loadData
        // clears items before adding the first page.
        refreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                page = 1;
                loadData();
            }
        }, 1000);
        // Hides the list at 900 ms, just before the 1000 ms reload. updateList shows it again only
        // when rows exist.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setVisibility(View.GONE);

            }
        }, 900);
    }




    /**
     * Reads items directly, so every change to items needs a following notifyDataSetChanged, which
     * deleteUser calls directly and loadData gets through updateList.
     */
    public class TheblackListAdapter extends BaseAdapter {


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
            // The id is the index, so it changes when earlier rows are removed.
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is given, and its holder is kept in
            // the tag for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(TheblackListActivity.this).inflate(R.layout.theblacklist_item, null);
                holder = new ViewHolder();
                holder.bindViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.recycle();
            holder.bind(position);
            return convertView;
        }

        public class ViewHolder {

            private TextView deleteButton;
            private BGASwipeItemLayout swipeLayout;
            private TextView nameText;
            private CircleImageView headImage;

            public void bindViews(View view) {

                nameText = (TextView) view.findViewById(R.id.tv_name);
                headImage = (CircleImageView) view.findViewById(R.id.focus_head_image);

                deleteButton = (TextView) view.findViewById(R.id.tv_item_swipe_delete);
                swipeLayout = (BGASwipeItemLayout) view.findViewById(R.id.sil_item_swipe_root);
            }


            /**
             * Runs on each getView. It replaces the delegate and the click listener on the reused
             * views, so a recycled row acts on its new position.
             */
            public void bind(final int position) {


                JSONObject jsonObject = items.get(position);
                // If "username" is missing, the catch also skips the image load.
                try {
                    nameText.setText(jsonObject.getString("username"));
                    ImageLoadProxy.displayImage(jsonObject.getString("usericon"), headImage);
                } catch (Exception e) {

                }

                swipeLayout.setDelegate(new BGASwipeItemLayout.BGASwipeItemLayoutDelegate() {

                    @Override
                    public void onBGASwipeItemLayoutOpened(BGASwipeItemLayout swipeItemLayout) {
                        // Closing the others before adding this row keeps at most one opened row
                        // in openedItems.
                        closeAllSwipeItems();
                        openedItems.add(swipeItemLayout);
                    }

                    @Override
                    public void onBGASwipeItemLayoutClosed(BGASwipeItemLayout swipeItemLayout) {
                        // Drops the item so closeAllSwipeItems no longer closes it.
                        openedItems.remove(swipeItemLayout);
                    }

                    @Override
                    public void onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout swipeItemLayout) {
                        // The other rows already start closing when a swipe begins, before this
                        // one is fully open.
                        closeAllSwipeItems();
                    }
                });

                deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Starts the server removal and then closes open rows without animation.
                        // The row leaves the list only when the server reports success.
                        deleteItem(position);
                        ungroupSwipeItems();

                    }
                });
            }


            public void recycle() {

            }

        }
    }

}
