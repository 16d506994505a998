/*
 * Shows the user's messages from a local SQLite table named message, fetches new ones from the
 * server and deletes marked ones. Each refresh reloads the stored ids newest first into an
 * in-memory list, then requests messages using the highest id seen so far. Each row of the answer
 * is inserted into the table and its id put at the top of the list. The list holds only ids and
 * selection flags, and each row reads its content from the table when drawn. A menu button toggles
 * a selection mode whose delete action removes flagged rows from table and list, and redraws go
 * through the handler.
 */
package com.rc.health.helper.Message;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.helper.view.RefreshLayout;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.NetUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;
import com.sina.weibo.sdk.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private LinearLayout backLayout;
    private LinearLayout menuLayout;

    private TextView deleteText;

    /**
     * Page number sent with each request; each refresh resets it to 1 and nothing here increments
     * it.
     */
    int page = 1;
    /**
     * In-memory list with one object per message, holding its table "id" and, once touched, a
     * boolean "select"; the adapter counts and binds from it, and position 0 is the top row.
     */
    ArrayList<JSONObject> messages = new ArrayList<>();

    ListView listView;
    LinearLayout bottomLayout;
    CheckBox chooseBox;

    /**
     * Created in initData, so the menu, select-all and delete listeners set in initEvent rely on
     * initData having run before any tap.
     */
    MessageAdapter adapter;


    TextView errorText;

    RefreshLayout refreshLayout;
    /**
     * Takes the place of the pull-to-refresh list when there are no messages or no network; a tap
     * on it starts a refresh.
     */
    FrameLayout emptyLayout;

    /**
     * Writable handle opened in initData and closed in onDestroy; every query, insert and delete
     * of this instance goes through it.
     */
    SQLiteDatabase database;

    /**
     * Its text doubles as the selection-mode flag: empty means normal mode, non-empty means
     * selection mode.
     */
    TextView menuText;


    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_message;
    }

    @Override
    protected void initView() {

        backLayout = findViewById(R.id.ll_back);
        chooseBox = findViewById(R.id.cb_choose);


        menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
        deleteText = (TextView) (findViewById(R.id.tv_delete));

        listView = (ListView) findViewById(R.id.lv_listview);
        errorText = (TextView) this.findViewById(R.id.errorMessage);

        bottomLayout=findViewById(R.id.ll_bottom);
        emptyLayout = (FrameLayout) findViewById(R.id.emptydeault_layout);

        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_refresh);

        // Must run after refreshLayout is found, since it sets the spinner colours and registers
        // this activity as refresh listener.
        initRefresh();

        ImageView image = backLayout.findViewById(R.id.backtext);
        image.setImageResource(R.mipmap.ic_back);

        menuText=menuLayout.findViewById(R.id.menuimg);


        View titleLayout = findViewById(R.id.ll_title);
        TextView titleText = titleLayout.findViewById(R.id.text);
        titleText.setText(R.string.message);
        titleText.setTextColor(getResources().getColor(R.color.color_theme));
    }

    @Override
    protected void initEvent() {

        backLayout.setOnClickListener(this);
        // A view keeps one click listener, so this one is replaced by the menu listener set later
        // in this method.
        menuLayout.setOnClickListener(this);

        // Returning true consumes long presses, so they do nothing on a row.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return true;
            }
        });

        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                // Same start sequence as initData: spinner on, then a full reload.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                });
            }
        });

        // Select-all box: writes its state into every entry's "select" flag and redraws so the row
        // boxes follow; unchecking it clears every selection.
        chooseBox .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    for(int i=0;i<messages.size();i++){
                        JSONObject message = messages.get(i);
                        message.put("select", isChecked);
                    }
                    adapter.notifyDataSetChanged();
                }catch(Exception e){

                }
            }
        });



        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty menu text means normal mode, so this tap enters selection mode: the bottom
                // bar with select-all and delete appears and rows show their boxes.
                if (TextUtils.isEmpty(menuText.getText())) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    adapter.setSelectMode(true);
                    adapter.notifyDataSetChanged();
                    menuText.setText("取消");
                    menuText.setBackgroundColor(ViewUtil.getColor(R.color.transparent));

                } else {
                    // Leaving selection mode also clears every flag and the select-all box, so
                    // nothing stays marked for a later delete.
                    adapter.setSelectMode(false);
                    adapter.notifyDataSetChanged();
                    menuText.setText("");
                    menuText.setBackgroundResource(R.mipmap.del_1);

                    try{
                        for(int i=0;i<messages.size();i++){
                            JSONObject message = messages.get(i);
                            message.put("select", false);
                        }
                        adapter.notifyDataSetChanged();
                    }catch(Exception e){

                    }
                    chooseBox.setChecked(false);
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        });
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's choice comes back as an int; any answer other than RESULT_POSITIVE
                // leaves the mode and the selection unchanged.
                int result= DialogManager.showTwoButtonDialog(MessageActivity.this,"删除记录","确定要删除记录吗？","确定","取消");
                if(result== DialogManager.RESULT_POSITIVE){
                    LogUtil.e("RedCherry",String.valueOf(database));
                    adapter.setSelectMode(false);
                    adapter.notifyDataSetChanged();
                    menuText.setText("");
                    menuText.setBackgroundResource(R.mipmap.del_1);
                    // Must run before chooseBox.setChecked(false): unchecking the select-all box
                    // clears every "select" flag, which would leave nothing to delete.
                    deleteSelected();
                    chooseBox.setChecked(false);
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Opened before the first refresh, since onRefresh's delayed reload reads the table.
        database = DataManager.getInstance().getDatabaseHelper().getWritableDatabase();
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        // The spinner starts on a posted runnable, while onRefresh runs right away and schedules
        // the actual load a second later.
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
     * Shows the list when it has entries; otherwise hides the whole refresh layout behind the
     * empty view, whose tap brings it back. The adapter is notified in both branches, so a list
     * emptied by a delete redraws.
     */
    final void refreshView() {
        if (adapter != null && messages.size() > 0) {
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Message code 1100001 is the redraw request sent after each server answer and each delete; it
     * runs refreshView on the thread that built the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1100001:
                    refreshView();
                    break;
                default:
                    break;
            }
        }
    };

    private void initRefresh() {
        refreshLayout.setColorSchemeColors(ViewUtil.getColor(R.color.colorPrimary),
                ViewUtil.getColor(R.color.colorAccent),
                ViewUtil.getColor(R.color.colorPrimaryDark));
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending reload would query the database closed here.
        handler.removeCallbacksAndMessages(null);
        database.close();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Both branches set the empty view's text. Without network that text is set through a post and
     * the empty view replaces the list at once, but the delayed reload below still runs.
     */
    @Override
    public void onRefresh() {
        if (!NetUtils.isNetworkAvailable(this)) {
            emptyLayout.setVisibility(View.VISIBLE);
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
        // After one second the spinner stops, the page resets to 1, the stored ids are reloaded
        // (dropping every selection flag) and the server is asked for new messages.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                page = 1;
                loadMessageIds();
                requestMessages();
            }
        }, 1000);
        // Hides the list 900 ms in, just before the reload at 1000 ms; refreshView shows it again
        // only if the list has entries when the answer arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setVisibility(View.GONE);
            }
        }, 900);
    }

    /**
     * Sends the user id, the highest message id stored so far, the page and 10, each as a string.
     */
    public void requestMessages() {
        ServiceEngine.getInstance().getApiCommon().queryMessage(
                DataManager.getUserId(),
                ""+DataManager.getInstance().getRunningInfo().getMsgId(),
                "" + page,
                "" + 10,
                new ResponseHandler() {
            @Override
            public void onResponse(int code, String msg, JSONObject data) {
                // 200 is the transport status; the body's own "code" must also equal
                // ErrorCode.SUCCESS before the array is read.
                if (code == 200) {
                    try {
                        if (data.getInt("code") == ErrorCode.SUCCESS) {
                            JSONArray jsonMessageArray = data.getJSONArray("data");
                            int newId = DataManager.getInstance().getRunningInfo().getMsgId();
                            // Walking the array from its end while addMessage puts each entry at
                            // index 0 keeps the server's order on top: for [a, b, c] the inserts
                            // go c, b, a and the list starts a, b, c, ahead of the ids loaded from
                            // the table.
                            for (int i = jsonMessageArray.length() - 1; i >= 0; i--) {
                                JSONObject jsonObject = jsonMessageArray.getJSONObject(i);
                                int id = jsonObject.getInt("msgid");
                                // newId ends as the largest of the stored id and every msgid in
                                // the answer, counting entries whose insert failed; an empty array
                                // saves the stored value unchanged.
                                if (newId < id) {
                                    newId = id;
                                }
                                addMessage(jsonMessageArray.getJSONObject(i));
                            }
                            DataManager.getInstance().getRunningInfo().setMsgId(newId);
                        }
                        // Skipped when parsing throws; onRefresh's delayed task has already
                        // stopped the spinner by then.
                        refreshLayout.setRefreshing(false);
                    } catch (Exception e) {

                    }
                }
                // Every answer triggers a redraw, also a failed one, a body code other than 1000
                // or a parse failure.
                handler.sendEmptyMessage(1100001);
            }
        });
    }

    /**
     * True only if exactly one row had that id; the id is matched through a bound argument.
     */
    public boolean deleteMessage(int msgId) {
        return database.delete("message", "id=?", new String[]{"" + msgId}) == 1;
    }

    /**
     * Missing fields fall back to 0 for the id and empty strings for the rest. If the insert
     * throws, the exception is logged and the id is not added, so the list only gains ids whose
     * insert succeeded.
     */
    public void addMessage(JSONObject message) {
        try {
            int msgId = message.optInt("msgid");
            String time = message.optString("msgtime", "");
            String body = message.optString("msgbody", "");
            String type = message.optString("msgtype", "");
            String source = message.optString("msgsource", "");
            String sql = "insert into message(id,time,body,type,source) values(?,?,?,?,?)";
            database.execSQL(sql, new Object[]{"" + msgId, time, body, type, source});
            JSONObject json = new JSONObject();
            json.put("id", msgId);
            messages.add(0, json);
        } catch (Exception e) {
            LogUtils.logException("RedCherry", e);
        }
    }

    /**
     * Static variant that needs no activity: it gets its own writable handle, inserts the same
     * columns as addMessage, touches no list, and returns false on every path, failures being only
     * logged.
     */
    public static boolean insertMessage(JSONObject message) {
        SQLiteDatabase database = DataManager.getInstance().getDatabaseHelper().getWritableDatabase();
        try {
            int msgId = message.optInt("msgid");
            String time = message.optString("msgtime", "");
            String body = message.optString("msgbody", "");
            String type = message.optString("msgtype", "");
            String source = message.optString("msgsource", "");
            String sql = "insert into message(id,time,body,type,source) values(?,?,?,?,?)";
            database.execSQL(sql, new Object[]{"" + msgId, time, body, type, source});
        } catch (Exception e) {
            LogUtils.logException("RedCherry", e);
        }
        return false;
    }

    /**
     * One row per entry of messages; getItem gives null and item ids are positions, so all access
     * goes by position into messages.
     */
    class MessageAdapter extends BaseAdapter {

        /**
         * When true, every row shows its check box; the menu and delete listeners set it and then
         * call notifyDataSetChanged.
         */
        private boolean selectMode = false;

        @Override
        public int getCount() {
            return messages.size();
        }

        public void setSelectMode(boolean selectMode) {
            this.selectMode = selectMode;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(MessageActivity.this).inflate(R.layout.activity_message_item, null);
                holder = new ViewHolder();
                holder.bindViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (selectMode) {
                holder.chooseBox.setVisibility(View.VISIBLE);
            } else {
                holder.chooseBox.setVisibility(View.GONE);
            }
            // bindItem stores the new position before setting the box, so if a recycled view's
            // previous listener fires during setChecked it writes this row's own flag back to this
            // row's own entry; the listener is then replaced.
            holder.bindItem(position);
            holder.bindCheckListener();
            return convertView;
        }

        class ViewHolder {

            private TextView timeText;
            private TextView contentText;
            private TextView downloadText;

            private CheckBox chooseBox;

            /**
             * Position of the entry this holder shows now, read by the check listener when the box
             * changes.
             */
            int position;

            public void bindViews(View convertView) {
                timeText = (TextView) convertView.findViewById(R.id.tv_time1);
                contentText = (TextView) convertView.findViewById(R.id.tv_content1);
                downloadText = (TextView) convertView.findViewById(R.id.tv_download);
                chooseBox = (CheckBox) convertView.findViewById(R.id.cb_choose);
            }

            public void bindCheckListener() {
                chooseBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        try {
                            // Reads the position field at change time rather than a captured
                            // value, so a recycled view updates the entry it currently shows.
                            JSONObject message = messages.get(position);
                            message.put("select", isChecked);
                        } catch (Exception e) {

                        }
                    }
                });
            }

            /**
             * Reads the row's content from the table by id on every bind. When no row matches,
             * loadMessage returns an empty object, getString throws, and the rest of this method
             * is skipped for that row, leaving its views unchanged.
             */
            public void bindItem(int position) {
                this.position = position;
                try {
                    JSONObject message = messages.get(position);
                    JSONObject jsonObject = loadMessage(message.getInt("id"));
                    timeText.setText(jsonObject.getString("time"));
                    contentText.setText(jsonObject.getString("body"));
                    final String source = jsonObject.optString("source", "");
                    downloadText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ServiceEngine.getInstance().getApiUser().downloadApk("10000", source);
                        }
                    });
                    // Only messages of type "version" show the download action, which passes the
                    // stored source to downloadApk.
                    if (jsonObject.getString("type").equals("version")) {
                        downloadText.setVisibility(View.VISIBLE);
                    } else {
                        downloadText.setVisibility(View.GONE);
                    }
                    boolean select = message.optBoolean("select", false);
                    chooseBox.setChecked(select);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Builds time, id, body, type and source from the row with that id; with no match the object
     * is empty, and with several rows the last one's values win. The id is concatenated into the
     * SQL from an int.
     */
    public JSONObject loadMessage(int msgId) {
        String sql = "select * from message where id=" + msgId;
        Cursor cursor = database.rawQuery(sql, null);
        JSONObject object = new JSONObject();
        while (cursor.moveToNext()) {
            try {
                String time = cursor.getString(cursor.getColumnIndex("time"));
                String body = cursor.getString(cursor.getColumnIndex("body"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                String source=cursor.getString(cursor.getColumnIndex("source"));
                object.put("time", time);
                object.put("id", msgId);
                object.put("body", body);
                object.put("type", type);
                object.put("source",source);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return object;
    }

    /**
     * Walks from the end so removing index i never shifts entries not yet checked: with flags on
     * positions 1 and 3 of five, 3 goes first and 1 still names the same entry. Each flagged entry
     * leaves both table and list; an exception ends the walk, keeping removals already done, and
     * the redraw is sent either way.
     */
    public void deleteSelected(){
        try{
            for(int i=messages.size()-1;i>=0;i--){
                JSONObject message = messages.get(i);
                int id=message.getInt("id");
                boolean state=message.optBoolean("select",false);
                if(state){
                    deleteMessage(id);
                    messages.remove(i);
                }
            }
        }catch(Exception e){

        }
        handler.sendEmptyMessage(1100001);
    }


    /**
     * Replaces the list with one entry per stored row ordered by the time column descending, so
     * every selection flag is dropped. It is called from onRefresh's delayed task just before
     * requestMessages puts new ids on top.
     */
    public void loadMessageIds() {
        messages.clear();
        String sql = "select id from message order by time desc";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            try {
                JSONObject object = new JSONObject();
                int msgId = cursor.getInt(cursor.getColumnIndex("id"));
                object.put("id", msgId);
                messages.add(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
    }

}
