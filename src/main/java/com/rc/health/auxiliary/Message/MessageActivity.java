/*
 * Shows messages kept in a local SQLite "message" table and adds new ones fetched from the server.
 * A pull to refresh, or a tap on the empty layout, runs onRefresh. One second later it rebuilds
 * messages from the table, then asks the server for messages after the stored msgId, inserting
 * each into the table and at the top of the list. Both loadMessages and deleteSelected send code
 * 1100001 to handler, which makes refreshView pick between the list and the empty layout. The list
 * holds only ids and "select" flags, and the adapter reads each row's details from database, which
 * lives from initData until onDestroy.
 */
package com.rc.health.auxiliary.Message;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
	// 用于加载数据的handler
	private Handler handler = new Handler() {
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
	/**
	 * Reset to 1 by every refresh and sent to the server as the page number.
	 */
	int page = 1;
	ListView listView;
	MessageAdapter adapter;

	private LinearLayout backLayout;    //标题栏 返回键
	private LinearLayout menuLayout;    //标题栏 菜单
	private TextView deleteText;    //底部栏 删除

	TextView menuText;              //标题栏 菜单 按钮
	ImageView menuIcon;             //标题栏 菜单图标
	CheckBox chooseCheckBox;       //底部栏 选择框

	LinearLayout bottomLayout;     //底部栏
	FrameLayout emptyLayout;       //网络问题

	private TextView errorText;     //网络问题文字

	/**
	 * Each entry carries an "id" and, once a checkbox touches it, a boolean "select"; list index
	 * equals adapter position.
	 */
	ArrayList<JSONObject> messages = new ArrayList<>();
	RefreshLayout refreshLayout;    //下滑控件
	SQLiteDatabase database;

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_message;
	}

	@Override
	protected void initView() {
		backLayout = (LinearLayout) findViewById(R.id.ll_back);
		chooseCheckBox = (CheckBox) findViewById(R.id.cb_choose);
		menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
		deleteText = (TextView) findViewById(R.id.tv_delete);
		listView = (ListView) findViewById(R.id.lv_listview);
		errorText = (TextView) findViewById(R.id.errorMessage);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		emptyLayout = (FrameLayout) findViewById(R.id.emptydeault_layout);
		refreshLayout = (RefreshLayout) findViewById(R.id.swipe_refresh);
		menuIcon = (ImageView) menuLayout.findViewById(R.id.iv_menu);
		menuText = (TextView) findViewById(R.id.menuimg);
		initRefreshLayout();

		ImageView imgBack = (ImageView) backLayout.findViewById(R.id.backtext);
		imgBack.setImageResource(R.mipmap.ic_back);
		TextView textTitle = (TextView) findViewById(R.id.ll_title).findViewById(R.id.text);
		textTitle.setText(R.string.message);
		textTitle.setTextColor(getResources().getColor(R.color.color_carbon_black));
	}

	@Override
	protected void initEvent() {

		backLayout.setOnClickListener(this);
		menuLayout.setOnClickListener(this);
		// Returning true consumes the long press, so it leads to nothing else.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return true;
			}
		});
		// Starts the same refresh path as initData, after swapping the empty layout back to the
		// refresh layout.
		emptyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emptyLayout.setVisibility(View.GONE);//网络问题不见了
				// 显示刷新效果
				refreshLayout.setVisibility(View.VISIBLE);
				// Posting defers the spinner and the reload until the queued visibility change has
				// been handled.
				refreshLayout.post(new Runnable() {
					@Override
					public void run() {
						refreshLayout.setRefreshing(true);
						onRefresh();
					}
				});
			}
		});

		// Writes the same "select" value into every entry, then redraws so each visible row's
		// checkbox follows.
		chooseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					for (int i = 0; i < messages.size(); i++) {
						messages.get(i).put("select", isChecked);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}
		});

		// Leaves edit mode: checkboxes are hidden, every selection flag is cleared and the bottom
		// bar goes away.
		menuText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.setEditMode(false);
				adapter.notifyDataSetChanged();
				menuIcon.setVisibility(View.VISIBLE);
				menuText.setVisibility(View.GONE);
				try {
					for (int i = 0; i < messages.size(); i++) {
						messages.get(i).put("select", false);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
				// If the box was checked, this fires the select-all listener, which writes false
				// into every entry again.
				chooseCheckBox.setChecked(false);
				bottomLayout.setVisibility(View.GONE);
			}
		});

		// A view keeps one click listener, so this one replaces the activity listener set on
		// menuLayout above.
		menuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				bottomLayout.setVisibility(View.VISIBLE);
				adapter.setEditMode(true);
				adapter.notifyDataSetChanged();
				menuIcon.setVisibility(View.GONE);
				menuText.setVisibility(View.VISIBLE);
			}
		});

		deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion happens only on a positive dialog result; edit mode is left first, then
				// deleteSelected removes the flagged entries.
				if (DialogManager.showTwoButtonDialog(MessageActivity.this
						, "删除消息", "确定要删除选中消息吗？", "确定", "取消") == DialogManager.RESULT_POSITIVE) {
					LogUtil.e("RedCherry", String.valueOf(database));
					adapter.setEditMode(false);
					adapter.notifyDataSetChanged();
					menuIcon.setVisibility(View.VISIBLE);
					menuText.setVisibility(View.GONE);
					deleteSelected();
					chooseCheckBox.setChecked(false);
					bottomLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void initData() {
		database = DataManager.getInstance().getDatabaseHelper()
				.getWritableDatabase();
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		// 显示刷新效果
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
				onRefresh();
			}
		});
	}

	@Override
	protected void initComplete() {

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

	/**
	 * With entries it redraws and shows the list, which onRefresh hid at 900 ms; with none it
	 * redraws if it can and shows the empty layout instead of the refresh layout.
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
	 * 初始化刷新控件
	 */
	private void initRefreshLayout() {
		// 设置刷新控件下拉进度View的颜色
		refreshLayout.setColorSchemeColors(
				ViewUtil.getColor(R.color.colorPrimary),
				ViewUtil.getColor(R.color.colorAccent),
				ViewUtil.getColor(R.color.colorPrimaryDark)
		);
		// 设置刷新监听器
		refreshLayout.setOnRefreshListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closes the database opened in initData, after dropping the pending reload that would
		// query it.
		handler.removeCallbacksAndMessages(null);
		if (database != null) {
			database.close();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ll_back:
				finish();
				break;
		}
	}

	@Override
	public void onRefresh() {
		// 检查网络连接
		if (!NetUtils.isConnected(this)) {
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
		// Stops the spinner and rebuilds messages from the table before fetching, so server
		// messages are stacked on top of the freshly loaded local ones.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(false);
				page = 1;
				loadLocalMessages();
				loadMessages();
			}
		}, 1000);
		// Fires 100 ms before the reload, so the list stays hidden until refreshView shows it
		// again.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setVisibility(View.GONE);
			}
		}, 900);
	}

	public void loadMessages() {

		// Sends the user id, the highest message id seen so far, the page and a page size of 10.
		ServiceEngine.getInstance().getApiCommon().queryMessage(
				DataManager.getUserId(),
				"" + DataManager.getInstance().getRunningInfo().getMsgId(),
				"" + page,
				"10",//每页接收消息条数
				new ResponseHandler() {
					@Override
					public void onResponse(int statusCode, String responseString, JSONObject data) {
						if (statusCode == 200) {
							try {
								if (data.getInt("code") == ErrorCode.SUCCESS) {
									JSONArray array = data.getJSONArray("data");
									int id = DataManager.getInstance().getRunningInfo().getMsgId();
									// Walks the array backwards because addMessage inserts at
									// index 0: for [A, B, C] it adds C, B, then A, leaving A on
									// top. It also tracks the largest msgid; with a stored 5 and
									// ids 7 and 6, the new msgId becomes 7.
									for (int i = array.length() - 1; i >= 0; i--) {
										int t = array.getJSONObject(i).getInt("msgid");
										if (id < t) {
											id = t;
										}
										addMessage(array.getJSONObject(i));
									}
									// Saved only on a success code, so a failed request leaves the
									// next query starting from the same id.
									DataManager.getInstance().getRunningInfo().setMsgId(id);
								}
								refreshLayout.setRefreshing(false);
							} catch (Exception e) {
							}
						}
						// Sent for every answer, failed ones included, so refreshView decides
						// between the list and the empty layout.
						handler.sendEmptyMessage(1100001);
					}
				});
	}

	/**
	 * Builds an object with time, id, body, type and source from the row with this id. If no row
	 * matches, the object stays empty, so bind's getString throws and that row's texts are left
	 * unset.
	 */
	public JSONObject queryMessage(int id) {
		Cursor cursor = database.rawQuery(
				"select * from message where id=" + id, null);
		JSONObject message = new JSONObject();
		while (cursor.moveToNext()) {
			try {
				String time = cursor.getString(cursor.getColumnIndex("time"));
				String body = cursor.getString(cursor.getColumnIndex("body"));
				String type = cursor.getString(cursor.getColumnIndex("type"));
				String source = cursor.getString(cursor.getColumnIndex("source"));
				message.put("time", time);
				message.put("id", id);
				message.put("body", body);
				message.put("type", type);
				message.put("source", source);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return message;
	}

	public boolean deleteMessage(int id) {
		String where = "id=?";
		String[] whereValue = {"" + id};
		// True only when exactly one row was removed.
		return database.delete("message", where, whereValue) == 1;
	}

	/**
	 * Opens its own writable database from the helper and runs the same insert as addMessage
	 * without touching the on-screen list. A missing "msgid" becomes 0 through optInt, and missing
	 * text fields become empty strings. Any exception from the insert is logged and swallowed.
	 */
	public static boolean saveMessageToDb(JSONObject message) {
		SQLiteDatabase database = DataManager.getInstance().getDatabaseHelper()
				.getWritableDatabase();
		try {
			int id = message.optInt("msgid");
			String time = message.optString("msgtime", "");
			String body = message.optString("msgbody", "");
			String type = message.optString("msgtype", "");
			String source = message.optString("msgsource", "");

			database.execSQL("insert into message(id,time,body,type,source) values(?,?,?,?,?)", new Object[]{"" + id, time, body, type, source});

		} catch (Exception e) {
			LogUtils.error("RedCherry", e);
		}
		return false;
	}

	/**
	 * Inserts the row, then puts only its id at the top of messages. If execSQL throws, the catch
	 * skips the list insert, so only rows that were written appear.
	 */
	public void addMessage(JSONObject message) {
		try {
			int id = message.optInt("msgid");
			String time = message.optString("msgtime", "");
			String body = message.optString("msgbody", "");
			String type = message.optString("msgtype", "");
			String source = message.optString("msgsource", "");

			database.execSQL("insert into message(id,time,body,type,source) values(?,?,?,?,?)",
					new Object[]{"" + id, time, body, type, source});
			JSONObject object = new JSONObject();
			object.put("id", id);
			messages.add(0, object);
		} catch (Exception e) {
			LogUtils.error("RedCherry", e);
		}
	}

	/**
	 * Walks from the end so removing index i cannot shift entries not yet visited: with three
	 * entries, removing 2 then 0 leaves the old entry 1. Each flagged entry is removed from the
	 * table and from the list, then a redraw is requested.
	 */
	public void deleteSelected() {
		try {
			for (int i = messages.size() - 1; i >= 0; i--) {
				JSONObject object = messages.get(i);
				int id = object.getInt("id");
				if (object.optBoolean("select", false)) {
					deleteMessage(id);
					messages.remove(i);
				}
			}
		} catch (Exception e) {
		}
		handler.sendEmptyMessage(1100001);
	}

	/**
	 * Empties the list, then refills it with ids only, newest time first; bind fetches each row's
	 * details when it is drawn.
	 */
	public void loadLocalMessages() {
		messages.clear();
		Cursor cursor = database.rawQuery(
				"select id from message order by time desc", null);
		while (cursor.moveToNext()) {
			try {
				JSONObject message = new JSONObject();
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				message.put("id", id);
				messages.add(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
	}

	/**
	 * Draws one row per entry of messages. getItem always returns null and getItemId returns the
	 * position, so callers must look entries up in messages themselves.
	 */
	class MessageAdapter extends BaseAdapter {
		private boolean editMode = false;

		@Override
		public int getCount() {
			return messages.size();
		}

		public void setEditMode(boolean mode) {
			this.editMode = mode;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the holder stored in a recycled view's tag, toggles the checkbox by edit mode,
		 * then binds data before attaching a fresh checkbox listener.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(MessageActivity.this);
				convertView = inflater.inflate(R.layout.activity_message_item, null);
				holder = new ViewHolder();
				holder.bindViews(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (editMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
			// bind sets position before calling setChecked, so a listener still attached from the
			// view's earlier position writes the value into the new entry, not the old one.
			holder.bind(position);
			holder.bindCheckListener();
			return convertView;
		}


		/**
		 * Caches the row's views, and position tells the checkbox listener which entry to update
		 * when it is clicked.
		 */
		class ViewHolder {
			//文字控件
			private TextView timeText;
			private TextView contentText;
			private TextView downloadText;
			private CheckBox checkBox;//选择框
			int position;

			public void bindViews(View v) {
				timeText = (TextView) v.findViewById(R.id.tv_time1);
				contentText = (TextView) v.findViewById(R.id.tv_content1);
				downloadText = (TextView) v.findViewById(R.id.tv_download);
				checkBox = (CheckBox) v.findViewById(R.id.cb_choose);
			}

			//"编辑"后,各个项的选择框改变事件设置
			public void bindCheckListener() {
				//checkbox选中改变
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						try {
							messages.get(position).put("select", isChecked);
						} catch (Exception e) {
						}
					}
				});
			}

			//bind方法设置数据源，每项数据的时间、内容、type和source
			public void bind(int position) {
				this.position = position;
				try {
					JSONObject object = messages.get(position);
					int id = object.getInt("id");
					JSONObject detail = queryMessage(id);
					timeText.setText(detail.getString("time"));
					contentText.setText(detail.getString("body"));
					final String source = detail.optString("source", "");
					downloadText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Passes this message's stored source to the user API's download call.
							ServiceEngine.getInstance().getApiUser().downloadApk("10000", source);
						}
					});
					// The download button is shown only for messages whose type is "version".
					if (detail.getString("type").equals("version")) {
						downloadText.setVisibility(View.VISIBLE);
					} else {
						downloadText.setVisibility(View.GONE);
					}
					boolean selected = object.optBoolean("select", false);
					checkBox.setChecked(selected);
				} catch (Exception e) {

				}
			}

		}
	}

}
