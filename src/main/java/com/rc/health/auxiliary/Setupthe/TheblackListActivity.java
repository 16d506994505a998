/*
 * Shows the signed-in user's blacklist in pages of 10 fetched with queryBlackList, and lets the
 * user remove entries either one at a time from a swiped row's delete button or in bulk through an
 * edit mode with checkboxes. Both paths send doBlack with the "remove" action. The items list
 * holds the loaded JSONObjects in display order, and checkedMap holds each entry's checkbox state
 * keyed by its integer userid. The adapter, the header controls and the network callbacks all read
 * and write these two shared collections. Network answers reach refreshView either directly or
 * through handler message 1100001.
 */
package com.rc.health.auxiliary.Setupthe;

import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rc.health.R;
import com.rc.health.data.DataManager;
import com.rc.health.dialog.DialogManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.helper.utils.ImageLoadProxy;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.helper.view.RefreshLayout;
import com.rc.health.lib.utils.NetUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;
import com.rc.health.helper.view.CircleImageView;
import com.swipeitemlayout.BGASwipeItemLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TheblackListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RefreshLayout.OnLoadListener {
    private LinearLayout backButton;
    LinearLayout bottomBar;
    private LinearLayout menuButton;
    ListView listView;
    RefreshLayout refreshLayout;
    TheblackListAdapter adapter;
    /**
     * Next page number to request: onRefresh sets it to 1, and loadList increments it after every
     * successful answer, including an empty one.
     */
    int page;
    FrameLayout emptyView;
    TextView errorText;
    private TextView deleteText;
    ArrayList<JSONObject> items;
    /**
     * Keyed by userid rather than row position, so a selection follows its user when rows are
     * recycled or entries are removed; loadList puts false for every entry it adds.
     */
    Map<Integer, Boolean> checkedMap;
    CheckBox selectAllBox;
    ImageView menuIcon;
    TextView menuText;
    /**
     * Shared by every row's swipe delegate, and emptied by both closeOpenedItems and
     * hideSwipeOptions.
     */
    List<BGASwipeItemLayout> openedSwipeLayouts = new ArrayList();

    /**
     * Action name passed with every doBlack call made here.
     */
    String removeAction = "remove";


    /**
     * Runs refreshView on the main thread for message code 1100001, sent by loadList after
     * every answer and by removeItem after a 200 response.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // message sent after the list data has changed
                case 1100001:
                    refreshView();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_theblacklist;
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
        backButton = (LinearLayout) findViewById(R.id.ll_back);
        menuButton = (LinearLayout) findViewById(R.id.ll_menu);
        listView = (ListView) findViewById(R.id.lv_listview);
        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_refresh);
        emptyView = (FrameLayout) findViewById(R.id.emptydeault_layout);
        errorText = (TextView) findViewById(R.id.errorMessage);
        deleteText = (TextView) findViewById(R.id.tv_delete);
        bottomBar = (LinearLayout) findViewById(R.id.ll_bottom);
        menuText = (TextView) findViewById(R.id.menuimg);
        menuIcon = (ImageView) menuButton.findViewById(R.id.iv_menu);
        selectAllBox = (CheckBox) findViewById(R.id.cb_choose);
        // Runs only after refreshLayout has been assigned above, because it registers this
        // activity as that view's refresh and load listener.
        initRefreshLayout();

        // The back icon and the title text are looked up inside their own containers, so each id
        // resolves within that part of the title bar.
        ImageView backtext = (ImageView) findViewById(R.id.ll_back).findViewById(R.id.backtext);
        backtext.setImageResource(R.mipmap.ic_back);
        TextView textView = (TextView) findViewById(R.id.ll_title).findViewById(R.id.text);
        textView.setText(R.string.theblack);
        textView.setTextColor(getResources().getColor(R.color.color_carbon_black));

    }

    @Override
    protected void initEvent() {
        backButton.setOnClickListener(this);
        // Tapping the empty or error view brings the list back and starts a fresh load; post
        // defers the spinner and the refresh until the current click has been handled.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                });
            }
        });
        // Leaves edit mode: checkboxes are hidden on the next redraw, the menu icon returns, every
        // loaded userid is reset to unchecked, and the bottom bar is hidden.
        menuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setEditMode(false);
                adapter.notifyDataSetChanged();
                menuIcon.setVisibility(View.VISIBLE);
                menuText.setVisibility(View.GONE);
                try {
                    for (int i = 0; i < items.size(); i++) {
                        checkedMap.put(items.get(i).getInt("userid"), false);

                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
                // If the box was checked, this also fires its listener, which writes false for
                // every item once more and redraws the list.
                selectAllBox.setChecked(false);
                bottomBar.setVisibility(View.GONE);


            }
        });
        // Enters edit mode; getView shows each row's checkbox once the adapter redraws, and the
        // bottom bar offers select-all and delete.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomBar.setVisibility(View.VISIBLE);
                adapter.setEditMode(true);
                adapter.notifyDataSetChanged();
                menuIcon.setVisibility(View.GONE);
                menuText.setVisibility(View.VISIBLE);


            }
        });
        // Writes the same value for every loaded userid; rows then redraw their checkboxes from
        // checkedMap, so off-screen rows pick up the change when they are bound.
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if (isChecked) {

                        for (int i = 0; i < items.size(); i++) {
                            checkedMap.put(items.get(i).getInt("userid"), true);
                        }
                    } else {
                        for (int i = 0; i < items.size(); i++) {
                            checkedMap.put(items.get(i).getInt("userid"), false);
                        }
                    }
                } catch (Exception e) {
                }
                adapter.notifyDataSetChanged();

            }
        });
        // Asks for confirmation using the value returned by the dialog. A negative answer leaves
        // edit mode and clears every selection. A positive answer sends the checked entries as one
        // removal request.
        deleteText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int result = DialogManager.showTwoButtonDialog(TheblackListActivity.this, "删除列表", "确定要移出记录吗？", "确定", "取消");
                try {
                    if (result == DialogManager.RESULT_NEGATIVE) {
                        adapter.setEditMode(false);
                        adapter.notifyDataSetChanged();
                        menuIcon.setVisibility(View.VISIBLE);
                        menuText.setVisibility(View.GONE);
                        refreshLayout.setEnabled(true);
                        for (int i = 0; i < items.size(); i++) {
                            checkedMap.put(items.get(i).getInt("userid"), false);

                        }
                        selectAllBox.setChecked(false);
                        bottomBar.setVisibility(View.GONE);
                    }
                    if (result == DialogManager.RESULT_POSITIVE) {
                        // updated collects the checked userids to send, and removed collects the
                        // matching objects so that exactly those can be dropped from items once
                        // the server agrees.
                        JSONArray updated = new JSONArray();
                        final ArrayList<JSONObject> removed = new ArrayList<JSONObject>();
                        for (int i = 0; i < items.size(); i++) {
                            if (checkedMap.get(items.get(i).getInt("userid")))
                            {
                                updated.put(items.get(i).getInt("userid"));
                                removed.add(items.get(i));
                            }
                        }
                        ServiceEngine.getInstance().getApiShare().doBlack(DataManager.getUserId(), removeAction, updated, new ResponseHandler() {
                            @Override
                            public void onResponse(int statusCode, String responseBody, JSONObject object) {

                                try {
                                    if (statusCode == 200 && object.getInt("code") == ErrorCode.SUCCESS) {
                                        // removeAll matches the same object instances, because
                                        // JSONObject does not override equals; entries replaced by
                                        // a reload in the meantime are not touched.
                                        items.removeAll(removed);
                                        adapter.setEditMode(false);
                                        adapter.notifyDataSetChanged();
                                        refreshLayout.setEnabled(true);
                                        menuIcon.setVisibility(View.VISIBLE);
                                        menuText.setVisibility(View.GONE);
                                        for (int i = 0; i < items.size(); i++) {
                                            checkedMap.put(items.get(i).getInt("userid"), false);

                                        }
                                        selectAllBox.setChecked(false);
                                        bottomBar.setVisibility(View.GONE);
                                        refreshView();
                                    }
                                } catch (Exception e) {
                                }

                            }
                        });
                        // The bottom bar is hidden as soon as the request is sent, while edit mode
                        // is only left in the success branch of the answer.
                        bottomBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }

            }
        });
    }

    /**
     * The shared collections and the adapter must exist before the list is attached and before any
     * answer arrives, because getCount and loadList use them.
     */
    @Override
    protected void initData() {
        items = new ArrayList<>();
        checkedMap = new HashMap<>();
        adapter = new TheblackListAdapter();
        listView.setAdapter(adapter);

        // Only the spinner is posted to run after layout; onRefresh itself is called at once and
        // schedules the actual load.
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

    /**
     * The activity is registered as the click listener only for backButton, so any click that
     * reaches here closes the screen.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    private void initRefreshLayout() {
        refreshLayout.setColorSchemeColors(ViewUtil.getColor(R.color.colorPrimary),
                ViewUtil.getColor(R.color.colorAccent),
                ViewUtil.getColor(R.color.colorPrimaryDark));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
    }

    /**
     * With entries, the list is redrawn and made visible again, since onRefresh hides it 900 ms
     * into a refresh. With none, the whole refresh layout is replaced by the empty view, which
     * shows the text set in onRefresh.
     */
    public void refreshView() {

        if (items.size() > 0) {
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);

        } else {
            refreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests page number page with a page size of "10". For example, a refresh sets page to 1;
     * an answer with 10 entries replaces the list and sets page to 2; a later load returning 4
     * entries makes 14 rows and sets page to 3.
     */
    final void loadList() {
        ServiceEngine.getInstance().getApiShare().queryBlackList(DataManager.getUserId(), page + "", "10", new ResponseHandler() {
            @Override
            public void onResponse(int statusCode, String responseBody, final JSONObject object) {
                if (statusCode == 200) {
                    try {
                        if (object.getInt("code") == ErrorCode.SUCCESS) {
                            // The first page clears both collections before appending, so a
                            // refresh replaces the list instead of adding duplicates.
                            if (page == 1) {
                                items.clear();
                                checkedMap.clear();
                            }
                            page++;
                            JSONArray array = object.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                items.add(array.getJSONObject(i));
                                // Every new entry starts unchecked, so bulk delete and row binding
                                // find a value for its userid.
                                checkedMap.put(array.getJSONObject(i).getInt("userid"), false);
                            }
                            // An empty page still advanced page above, so the next load asks for
                            // the page after this one.
                            if (array.length() == 0) {
                              Toast.makeText(TheblackListActivity.this,"没有更多数据",Toast.LENGTH_SHORT).show();
                            }
                        }
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoading(false);
                    } catch (Exception e) {

                    }
                } else {
                    // Only the load indicator is stopped here, because the refresh spinner was
                    // already stopped by the delayed task in onRefresh.
                    refreshLayout.setLoading(false);
                }
                // refreshView runs through the handler for every answer, failed ones included.
                handler.sendEmptyMessage(1100001);

            }
        });
    }

    /**
     * Sends one userid, read as a string, in the same kind of array that bulk delete builds from
     * integers. If userid is missing, the array is sent empty. position is not used to find the
     * entry; the captured object is removed instead.
     */
    public void removeItem(final JSONObject item, final int position) {
        JSONArray updated = new JSONArray();
        try {
            updated.put(item.getString("userid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServiceEngine.getInstance().getApiShare().doBlack(DataManager.getUserId(), removeAction, updated, new ResponseHandler() {
            @Override
            public void onResponse(int statusCode, String responseBody, JSONObject object) {
                if (statusCode == 200) {
                    try {
                        if (object.getInt("code") == ErrorCode.SUCCESS) {
                            // Removes the row's own user, wherever a reload or another removal
                            // has moved it while the request was pending.
                            items.remove(item);

                            adapter.notifyDataSetChanged();

                        }
                    } catch (Exception e) {
                    }
                    // Posted only for a 200 status, so refreshView can switch to the empty view
                    // after the last entry is removed.
                    handler.sendEmptyMessage(1100001);
                }
            }
        });
    }


    /**
     * The entry is taken from items at the moment of confirmation, and the object itself, not the
     * index, is handed on to the request callback.
     */
    public void confirmRemove(final int position) {
        int result= DialogManager.showTwoButtonDialog(TheblackListActivity.this, "删除列表", "确定要删除选择的消息吗？", "确定", "取消");

        if (result==DialogManager.RESULT_POSITIVE) {
            JSONObject item = items.get(position);
            removeItem(item, position);


        }
    }

    /**
     * Closes every tracked row with its animation and empties the list.
     */
    public void closeOpenedItems() {
        // Used by the swipe delegate so that opening one row closes any other open row with
        // animation.
        for (BGASwipeItemLayout mOpenedSil : openedSwipeLayouts) {
            mOpenedSil.closeWithAnim();
        }
        openedSwipeLayouts.clear();
    }

    /**
     * Closes every tracked row at once and empties the list.
     */
    public void hideSwipeOptions() {
        // Used after a swipe delete, where the row should close without waiting for an animation.
        for (BGASwipeItemLayout mOpenedSil : openedSwipeLayouts) {
            mOpenedSil.close();
        }
        openedSwipeLayouts.clear();
    }


    /**
     * Loads the page after the last one loaded, 1000 ms after the scroll reaches the end; page is
     * not reset here.
     */
    @Override
    public void onLoad() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadList();
            }
        }, 1000);

    }

    /**
     * Without a network connection, the empty view is shown with the no-connection text; with a
     * connection, the empty text is preset for refreshView. In both cases, after 1000 ms the
     * spinner stops, page returns to 1 and the first page is requested.
     */
    @Override
    public void onRefresh() {
        if (!NetUtils.isNetworkAvailable(this)) {
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    errorText.setText(R.string.no_internet_connection);
                }
            });
        } else {
            errorText.setText("没有数据哦!点击刷新");
        }

        refreshLayout.postDelayed(new Runnable() {
            public void run() {
                refreshLayout.setRefreshing(false);
                page = 1;
                loadList();
            }
        }, 1000);
        // Hides the list 100 ms before the load is sent; refreshView shows it again once an answer
        // arrives with entries.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setVisibility(View.GONE);
            }
        }, 900);

    }


    /**
     * Reads items and checkedMap directly from the activity, so every change to them needs a
     * notifyDataSetChanged to show.
     */
    public class TheblackListAdapter extends BaseAdapter {
        /**
         * Only controls whether each row's checkbox is visible; selections themselves live in
         * checkedMap.
         */
        private boolean editMode = false;

        public boolean getEditMode() {
            return editMode;
        }

        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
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
            // The id is the position, so it changes whenever entries before it are removed.
            return position;
        }

        /**
         * Recycled rows reuse the ViewHolder stored in their tag. Checkbox visibility is set on
         * every bind, because a recycled row may have been drawn in the other mode.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(TheblackListActivity.this).inflate(R.layout.theblacklist_item, null);
                viewHolder = new ViewHolder();
                viewHolder.bindViews(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (editMode) {

                viewHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
            }
            viewHolder.bindData(position);
            viewHolder.bindCheckListener();
            return convertView;
        }


        public class ViewHolder  {
            private CircleImageView avatar;
            private TextView nameText, scoreText, deleteText;
            private BGASwipeItemLayout swipeLayout;
            private String iconUrl;
            private CheckBox checkBox;
            private ImageView sexIcon;
            private RelativeLayout itemLayout;
            int position;


            public void bindViews(View rootView) {
                nameText = (TextView) rootView.findViewById(R.id.tv_name);
                avatar = (CircleImageView) rootView.findViewById(R.id.focus_head_image);
                deleteText = (TextView) rootView.findViewById(R.id.tv_item_swipe_delete);
                swipeLayout = (BGASwipeItemLayout) rootView.findViewById(R.id.sil_item_swipe_root);
                checkBox = (CheckBox) rootView.findViewById(R.id.cb_choose);
                scoreText = (TextView) rootView.findViewById(R.id.tv_jifen);
                sexIcon = (ImageView) rootView.findViewById(R.id.iv_sex);
                itemLayout = (RelativeLayout) rootView.findViewById(R.id.rl_item);
            }

            /**
             * Male and female entries get the matching sex icon and, when usericon is empty, the
             * matching default avatar. For example, sex "female" with usericon "" gives the female
             * icon and icon_defaultfemale. An empty sex hides the sex icon. Any other sex value
             * leaves the icon image and avatar as an earlier bind of this view left them.
             */
            public void bindData(final int position) {
                this.position = position;
                final JSONObject item = items.get(position);


                try {
                    nameText.setText(item.getString("username"));
                    String score = "积分\t\t" + item.getString("integral");
                    scoreText.setText(score);
                    sexIcon.setVisibility(View.VISIBLE);
                    if (item.getString("sex").equals("male")) {
                        sexIcon.setImageResource(R.mipmap.male);
                        if (!item.getString("usericon").equals("")) {
                            ImageLoadProxy.displayImage(item.getString("usericon"), avatar);
                        } else {
                            avatar.setImageResource(R.mipmap.icon_defaultmale);
                        }
                    } else if (item.getString("sex").equals("female")) {
                        sexIcon.setImageResource(R.mipmap.female);
                        if (!item.getString("usericon").equals("")) {
                            ImageLoadProxy.displayImage(item.getString("usericon"), avatar);
                        } else {
                            avatar.setImageResource(R.mipmap.icon_defaultfemale);
                        }
                    } else if (item.getString("sex").equals("") && item.getString("usericon").equals("")) {
                        sexIcon.setVisibility(View.GONE);
                        avatar.setImageResource(R.mipmap.ic_default);
                    } else if (item.getString("sex").equals("")) {
                        sexIcon.setVisibility(View.GONE);
                        ImageLoadProxy.displayImage(item.getString("usericon"), avatar);
                    }
                } catch (Exception e) {
                }
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                    }
                });

                // Keeps at most one row in openedSwipeLayouts: opening closes the others before
                // recording this one, closing forgets it, and starting to open closes all.
                this.swipeLayout.setDelegate(new BGASwipeItemLayout.BGASwipeItemLayoutDelegate() {
                    @Override
                    public void onBGASwipeItemLayoutOpened(BGASwipeItemLayout swipeItemLayout) {
                        closeOpenedItems();
                        openedSwipeLayouts.add(swipeItemLayout);
                    }

                    @Override
                    public void onBGASwipeItemLayoutClosed(BGASwipeItemLayout swipeItemLayout) {
                        openedSwipeLayouts.remove(swipeItemLayout);
                    }

                    @Override
                    public void onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout swipeItemLayout) {
                        closeOpenedItems();
                    }
                });


                // Confirms and removes the entry at the position bound here, then closes the open
                // swipe rows at once.
                deleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmRemove(position);
                        hideSwipeOptions();
                    }
                });


                try {
                    // The listener from this view's previous bind is still attached during this
                    // call. It reads the holder's position field, already updated above, so it
                    // only writes this item's stored value back to checkedMap.
                    checkBox.setChecked(checkedMap.get(item.getInt("userid")));
                } catch (Exception e) {

                }


            }

            /**
             * Attached after bindData, so the user's taps update checkedMap for whichever entry
             * the row shows now, through the holder's position field.
             */
            public void bindCheckListener() {
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        try {
                            if (isChecked) {
                                checkedMap.put(items.get(position).getInt("userid"), true);
                            } else {
                                checkedMap.put(items.get(position).getInt("userid"), false);
                            }
                        } catch (Exception e) {
                        }

                    }
                });
            }

        }
    }

}
