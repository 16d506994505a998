/*
 * Shows the user's points records from the server in pages of ten, with pull-to-refresh, load-more
 * at the list end, and an edit mode for selecting and deleting records. initData creates the
 * shared records list and selection map, then calls onRefresh, which after a second resets
 * pageIndex to 1 and calls loadRecords. Each answer clears the list when it is for page 1, appends
 * new records, and sends message 1100001 so that updateEmptyState shows either the list or the
 * empty layout. The adapter and the menu, select-all and delete listeners all read and write
 * records and checkedMap, and a deletion rewrites pageIndex.
 */
package com.rc.health.helper.Integral;

import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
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
import android.widget.TextView;

import com.rc.health.R;
import com.rc.health.data.DataManager;
import com.rc.health.dialog.DialogManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.helper.domain.SourceRecord;
import com.rc.health.helper.utils.GsonTools;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.helper.view.RefreshLayout;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.NetUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegralRecordActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RefreshLayout.OnLoadListener {
    LinearLayout bottomLayout;
    private LinearLayout menuLayout;
    private LinearLayout backLayout;
    private TextView deleteText;
    private ImageView returnImage;
    ListView listView;
    TextView errorText;
    /**
     * Its text doubles as the edit-mode flag: empty means not editing, and the cancel label means
     * editing.
     */
    TextView menuText;
    CheckBox chooseBox;
    RefreshLayout swipeRefresh;
    FrameLayout emptyLayout;
    /**
     * Next page to request. Refresh resets it to 1, each load answered with code 1000
     * increments it, and a deletion sets it to the page holding the first record not yet held.
     */
    int pageIndex;
    IntegralRecordAdapter adapter;
    ArrayList<SourceRecord> records;
    /**
     * Keyed by integralid rather than position, so selections stay with their record through row
     * recycling and removals. A loaded record whose id is already held is not added again.
     */
    Map<Integer, Boolean> checkedMap;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_integralrecord;
    }

    @Override
    protected void initView() {
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
        listView = (ListView) findViewById(R.id.lv_listview);
        returnImage = (ImageView) findViewById(R.id.iv_return);
        errorText = (TextView) findViewById(R.id.errorMessage);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        swipeRefresh = (RefreshLayout) findViewById(R.id.swipe_refresh);
        emptyLayout = (FrameLayout) findViewById(R.id.emptydeault_layout);
        deleteText = (TextView) findViewById(R.id.tv_delete);
        setupRefresh();
        ImageView backImage = (ImageView) backLayout.findViewById(R.id.backtext);
        backImage.setImageResource(R.mipmap.ic_back);
        chooseBox = (CheckBox) findViewById(R.id.cb_choose);
        menuText = (TextView) menuLayout.findViewById(R.id.menuimg);
        TextView title = (TextView) findViewById(R.id.ll_title).findViewById(R.id.text);
        title.setText(R.string.integral_record);
        title.setTextColor(getResources().getColor(R.color.color_theme));

    }

    @Override
    protected void initEvent() {
        backLayout.setOnClickListener(this);
        // Tapping the empty layout swaps back to the refresh container and reloads; the spinner is
        // started in a posted runnable so it runs after this click has been handled, once the
        // container is visible.
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.setVisibility(View.GONE);
                swipeRefresh.setVisibility(View.VISIBLE);
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(true);
                        onRefresh();
                    }
                });

            }

        });
        returnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A smooth scroll over a long list may not reach the top, so after one second a
                // list still away from the top is jumped there with setSelection.
                listView.smoothScrollToPosition(0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listView.getFirstVisiblePosition() > 0) {
                            listView.setSelection(0);

                        }
                    }
                }, 1000);
            }
        });
        //删除编辑监听
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果进入了编辑状态
                if (TextUtils.isEmpty(menuText.getText())) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    adapter.setEditMode(true);
                    adapter.notifyDataSetChanged();
                    // Pull-to-refresh is off while editing, so a reload, which clears records and
                    // selections when page 1 answers, cannot run while rows are being selected.
                    swipeRefresh.setEnabled(false);
                    menuText.setText("取消");
                    menuText.setBackgroundColor(ViewUtil.getColor(R.color.transparent));
                } else {//结束编辑状态
                    adapter.setEditMode(false);
                    adapter.notifyDataSetChanged();
                    menuText.setText("");
                    menuText.setBackgroundResource(R.mipmap.del_1);
                    swipeRefresh.setEnabled(true);
                    // Leaving edit mode clears every held record's selection, so the next edit
                    // session starts with nothing selected.
                    for (int i = 0; i < records.size(); i++) {
                        checkedMap.put(records.get(i).integralid, false);
                    }
                    // If the box was checked, unchecking it fires its listener, which again clears
                    // all entries and redraws the list.
                    chooseBox.setChecked(false);
                    bottomLayout.setVisibility(View.GONE);
                }

            }
        });
        chooseBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Select-all writes every held record's entry and then redraws, since each row
                // checkbox takes its state from checkedMap in bind.
                if (isChecked) {
                    for (int i = 0; i < records.size(); i++) {
                        checkedMap.put(records.get(i).integralid, true);
                    }
                } else {
                    for (int i = 0; i < records.size(); i++) {
                        checkedMap.put(records.get(i).integralid, false);
                    }
                }
                adapter.notifyDataSetChanged();

            }
        });
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's choice comes back as an int and is compared with the two result
                // constants; the negative choice resets edit mode just as the menu's cancel does.
                int opt = DialogManager.showTwoButtonDialog(IntegralRecordActivity.this, "删除记录", "确定要删除记录吗？", "确定", "取消");
                if (opt == DialogManager.RESULT_NEGATIVE) {
                    adapter.setEditMode(false);
                    adapter.notifyDataSetChanged();
                    menuText.setText("");
                    menuText.setBackgroundResource(R.mipmap.del_1);
                    swipeRefresh.setEnabled(true);
                    for (int i = 0; i < records.size(); i++) {
                        checkedMap.put(records.get(i).integralid, false);
                    }
                    chooseBox.setChecked(false);
                    bottomLayout.setVisibility(View.GONE);
                }
                if (opt == DialogManager.RESULT_POSITIVE) {
                    //获取选中的keyids
                    JSONArray delIds = new JSONArray();
                    final ArrayList<SourceRecord> list = new ArrayList<SourceRecord>();
                    for (int i = 0; i < records.size(); i++) {
                        // Each record held in records was given an entry when it was loaded, so
                        // this unboxing finds a value for each.
                        if (checkedMap.get(records.get(i).integralid)) {
                            delIds.put(records.get(i).integralid);
                            list.add(records.get(i));
                        }
                    }
                    // Only the selected ids are sent, and records is changed only when the server
                    // reports success, so a failed call leaves the held list as it was.
                    ServiceEngine.getInstance().getApiShare().removeIntegralList(DataManager.getUserId(), delIds, new ResponseHandler() {
                        @Override
                        public void onResponse(int responseCode, String errorMessage, JSONObject data) {
                            try {
                                if (responseCode == 200 && data.getInt("code") == ErrorCode.SUCCESS) {
                                    records.removeAll(list);
                                    // The server's pages move up by the records removed, so the next
                                    // load asks for the page that now holds the first record not held.
                                    pageIndex = records.size() / 10 + 1;
                                    adapter.setEditMode(false);
                                    adapter.notifyDataSetChanged();
                                    menuText.setText("");
                                    swipeRefresh.setEnabled(true);
                                    menuText.setBackgroundResource(R.mipmap.del_1);
                                    for (int i = 0; i < records.size(); i++) {
                                        checkedMap.put(records.get(i).integralid, false);
                                    }
                                    chooseBox.setChecked(false);
                                    bottomLayout.setVisibility(View.GONE);
                                    // If the deletion removed every record, this swaps the refresh
                                    // container for the empty layout.
                                    updateEmptyState();
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                    // The bottom bar is hidden as soon as the request is sent, before any answer;
                    // the rest of the edit-mode state is reset only in the success branch.
                    bottomLayout.setVisibility(View.GONE);

                }


            }
        });
    }



    @Override
    protected void initData() {
        records = new ArrayList<>();
        checkedMap = new HashMap<>();
        adapter = new IntegralRecordAdapter();
        listView.setAdapter(adapter);
        //界面加载完毕后显示进度条
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
        // onRefresh runs at once, outside the posted runnable; its own load is scheduled one
        // second later.
        onRefresh();
    }

    @Override
    protected void initComplete() {

    }

    @Override
    public void onClick(View v) {
        finish();
    }

    public class IntegralRecordAdapter extends BaseAdapter {
        /**
         * Controls only checkbox visibility in getView; the selection state itself lives in
         * checkedMap.
         */
        private boolean editMode = false;

        public boolean isEditMode() {
            return editMode;
        }

        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids shift when records are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled: a new row is inflated and given a ViewHolder as its tag, while a
            // reused row gets its holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(IntegralRecordActivity.this).inflate(R.layout.integral_item, null);
                holder = new ViewHolder();
                holder.initViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            // bind runs before setCheckListener. bind's setChecked may fire the listener left over
            // from the row's previous use, but that listener reads the holder's position field,
            // which bind has already moved to the new row, so it only writes back the value just
            // read.
            holder.bind(position);
            holder.setCheckListener();
            return convertView;
        }

        public class ViewHolder {
            private TextView timeText;
            private TextView contentText;
            private CheckBox checkBox;
            int position;

            public void initViews(View convertView) {
                timeText = (TextView) convertView.findViewById(R.id.tv_time);
                contentText = (TextView) convertView.findViewById(R.id.tv_content);
                checkBox = (CheckBox) convertView.findViewById(R.id.cb_choose);
            }

            public void bind(int position) {
                this.position = position;
                SourceRecord sourceRecord = records.get(position);
                LogUtils.debug("AppLog", records.size() + "***************************************************************");
                LogUtils.debug("AppLog", records.get(position).toString());
                timeText.setText(sourceRecord.createTime);
                // The shown text joins the record's remark and integral between two fixed phrases.
                contentText.setText("今日累计获得" + records.get(position).remark + records.get(position).integral + "积分");
                // The box is set from checkedMap rather than left as the recycled row had it, so
                // selections follow their record.
                checkBox.setChecked(checkedMap.get(sourceRecord.integralid));
            }

            public void setCheckListener() {
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // Writes against the holder's current position, so a recycled row
                            // updates the record it now shows.
                            checkedMap.put(records.get(position).integralid, true);
                            LogUtils.debug("AppLog", "" + position);
                        } else {
                            checkedMap.put(records.get(position).integralid, false);
                        }
                    }
                });
            }
        }
    }

    private void setupRefresh() {
        swipeRefresh.setColorSchemeColors(ViewUtil.getColor(R.color.colorPrimary), ViewUtil.getColor(R.color.colorAccent), ViewUtil.getColor(R.color.colorPrimaryDark));
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setOnLoadListener(this);
    }

    @Override
    public void onRefresh() {
        //没有网络时
        if (!NetUtils.isNetworkAvailable(this)) {
            emptyLayout.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.GONE);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    errorText.setText(R.string.no_internet_connection);
                }
            });
        }
        else {
            // With a network the empty-state text is set in advance, so the empty layout reads
            // correctly if the load returns nothing.
            errorText.setText("没有数据哦!点击刷新");
        }
        // After one second the spinner stops, pageIndex returns to 1 and the first page is
        // requested, so the answer replaces the held records.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
                pageIndex = 1;
                loadRecords();
            }
        },1000);
        // This local handler shadows the field. It hides the list at 900 ms, just before the
        // reload, and updateEmptyState shows the list again once records are held.
        final Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setVisibility(View.GONE);

            }
        },900);

    }

    @Override
    public void onLoad() {
        // Load-more waits one second, then asks for whatever page pageIndex already points to;
        // pageIndex is not reset here.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRecords();

            }
        }, 1000);
    }

    public void loadRecords() {
        // The page number and the page size of 10 are both sent as strings.
        ServiceEngine.getInstance().getApiShare().querySourceList(DataManager.getUserId(), pageIndex + "", 10 + "", new ResponseHandler() {
            /**
             * 处理积分交易记录的返回结果
             */
            @Override
            public void onResponse(int responseCode, String errorMessage, JSONObject data) {
                if (responseCode == 200) {
                    try {
                        if (data.getInt("code") == ErrorCode.SUCCESS) {
                            // On page 1 the list and the selection map are emptied first, so a
                            // refresh replaces the list rather than appending to it.
                            if (pageIndex == 1) {
                                records.clear();
                                checkedMap.clear();
                            }
                            // pageIndex advances on every successful answer, even one with no
                            // records.
                            pageIndex++;
                            JSONArray jsonArray = data.getJSONArray("data");
                            LogUtils.debug("AppLog", checkedMap.size() + "********" + records.size());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                SourceRecord sourceRecord = GsonTools.fromJson(jsonArray.get(i).toString(), SourceRecord.class);
                                LogUtils.debug("AppLog", sourceRecord.toString());
                                // A page asked again after a deletion repeats records already held.
                                if (checkedMap.containsKey(sourceRecord.integralid)) {
                                    continue;
                                }
                                records.add(sourceRecord);
                                checkedMap.put(sourceRecord.integralid, false);
                            }
                            if (jsonArray.length() == 0) {

                            }
                        }
                        // Both indicators stop after a 200 answer whether or not its code is
                        // success; an exception while parsing skips this.
                        swipeRefresh.setRefreshing(false);
                        swipeRefresh.setLoading(false);
                    } catch (Exception e) {

                    }
                } else {
                    // A non-200 answer stops only the load-more indicator.
                    swipeRefresh.setLoading(false);
                }
                // Sent for every answer, so a failed one shows the list or the empty layout again.
                // The field handler handles it on the activity's main thread.
                handler.sendEmptyMessage(1100001);
            }
        });

    }
    public void updateEmptyState() {
        // With records held, the list is redrawn and made visible again, undoing the hiding done
        // in onRefresh; with none, the refresh container gives way to the empty layout, whose tap
        // reloads.
        if (records.size()!=0&&adapter!=null) {
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
        }
        else {
            swipeRefresh.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

        }

    }
    /**
     * This field handler also runs the delayed scroll-to-top check and the delayed reload posted
     * in onRefresh.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1100001:
                    updateEmptyState();
                    break;
            }
        }
    };

}
