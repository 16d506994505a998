/*
 * Shows a search screen with three paths into SearchResultActivity: typed text (via the search
 * button or the keyboard Enter key), a tapped local history tag, or a tapped server "hot" keyword
 * tag. initData reads saved history from SearchHistoryDao into flowlayout_history and, when
 * online, requests hot keywords. The response callback fills datas and posts a message to handler,
 * which calls upDateHotList to build the hot tags on the handler's thread. Typed searches are
 * stored in history only when the word is not already saved, and every path finishes this screen
 * and hides the soft keyboard.
 */
package com.rc.health.home.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rc.health.R;
import com.rc.health.dialog.DialogManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.home.bean.SearchHistory;
import com.rc.health.home.dao.SearchHistoryDao;
import com.rc.health.home.utils.KeyBoardUtil;
import com.rc.health.home.view.XCFlowLayout;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.NetUtils;
import com.rc.health.lib.utils.StringUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {
	EditText etSearch;
	TextView btnSearch;
	private ImageView ivBack;
	SearchHistoryDao searchHistoryDao;
	/**
	 * Read once in initView to decide whether the history block is shown; the hot-keyword request
	 * in initData checks the network again on its own.
	 */
	private boolean networkAvailable;
	private LinearLayout ll_search_history;
	private View view_line;
	private TextView tv_text;
	/**
	 * Hot keywords from the server, appended by the response callback and read by upDateHotList;
	 * allocated in initData just before the request is made.
	 */
	ArrayList<String> datas;
	ImageView iv_clear;
	private XCFlowLayout xcFlowLayout;
	 
	XCFlowLayout flowlayout_history;
	TextView clear_history;
	private XCFlowLayout flowlayout_daren;
	
	
	/**
	 * Created with the activity, so messages run on the thread that built it; it moves the
	 * hot-keyword UI update off the response callback.
	 */
	Handler handler =new Handler(){
		public void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);	
		switch (msg.what) {
		case 1100000:
			upDateHotList();
			break;
		default:
			break;
		}
		};
		
	};
	
	 protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(SearchActivity.this);
	};
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};
	
	/**
	 * With nothing received, the header text and divider are hidden; otherwise they are shown and
	 * one tag per entry in datas is added.
	 */
	final void upDateHotList(){
		
		if(datas.size()==0){
			tv_text.setVisibility(View.GONE);
			view_line.setVisibility(View.GONE);
		}else{
			view_line.setVisibility(View.VISIBLE);
			tv_text.setVisibility(View.VISIBLE);
			initChildViews();
		}
		
	}
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_search;
	}

	@Override
	protected void initView() {
		searchHistoryDao = new SearchHistoryDao(ViewUtil.getContext());
		etSearch = (EditText) findViewById(R.id.et_search);
		btnSearch = (TextView) findViewById(R.id.btn_search);
		tv_text = (TextView) findViewById(R.id.tv_text);
		ll_search_history = (LinearLayout) findViewById(R.id.ll_search_history);
		
		view_line = findViewById(R.id.view_line);
		
		iv_clear = (ImageView) findViewById(R.id.iv_clear);
		xcFlowLayout = (XCFlowLayout) findViewById(R.id.flowlayout);
		
		flowlayout_daren = (XCFlowLayout) findViewById(R.id.flowlayout_daren);
		flowlayout_history = (XCFlowLayout) findViewById(R.id.flowlayout_history);
		
		
		clear_history = (TextView) findViewById(R.id.clear_history);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		// When offline, the history block is hidden as a whole, not just emptied.
		networkAvailable=NetUtils.isNetworkAvailable(SearchActivity.this);
		if(networkAvailable){
			ll_search_history.setVisibility(View.VISIBLE);
		}else{
			ll_search_history.setVisibility(View.GONE);
		}
		
		
	}
	

	@Override
	protected void initEvent() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				KeyBoardUtil.closeKeybord(etSearch, SearchActivity.this);
				
			}
		});
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				String string = etSearch.getText().toString().trim();
				// Input is trimmed first, so text of only spaces counts as empty and only a toast
				// is shown.
				if(StringUtils.isEmpty(string)){
					KeyBoardUtil.closeKeybord(etSearch, SearchActivity.this);
					DialogManager.showToast(SearchActivity.this, "没有输入何任何内容", 1000);
					return;
				}
				intent.putExtra("key", string);
				intent.setClass(SearchActivity.this, SearchResultActivity.class);
				// 判断数据库里是否有记录
				List<SearchHistory> listByword = searchHistoryDao.listByword(string);
				if(listByword.size() == 0){
					// 添加到数据库中
					searchHistoryDao.addSearchHistory(new SearchHistory(string));
				}
				// The screen is finished before the result screen starts, so going back from the
				// results does not return here.
				finish();
				startActivity(intent);
			}
		});
		// 软件盘上的搜索按钮点击事件
		etSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter runs the search, so a single press does not
				// start it twice.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN){
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					// Unlike the button path, this text is not trimmed, so leading or trailing
					// spaces are kept in the search and in history.
					String string = etSearch.getText().toString();
					Intent intent = new Intent();
					if(StringUtils.isEmpty(string)){
						KeyBoardUtil.closeKeybord(etSearch, SearchActivity.this);
						DialogManager.showToast(SearchActivity.this, "没有输入任何内容", 1000);
						return true;}
						intent.putExtra("key",string);
						// 判断数据库里是否有记录
						List<SearchHistory> listByword = searchHistoryDao
								.listByword(string);
						if(listByword.size()==0){
							// 添加到数据库中
							searchHistoryDao.addSearchHistory(new SearchHistory(
									string));
							}
						intent.setClass(SearchActivity.this,SearchResultActivity.class);
								startActivity(intent);
								finish();
	                     
	                      }
				return false;
								}
		});
		// 清空历史记录
		clear_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the stored rows and the shown tags together, so the screen matches the
				// database without a reload.
				searchHistoryDao.deleteAllSearchHistory();
				flowlayout_history.removeAllViews();
			}
			});
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text makes the search button unclickable and grey and hides the clear
				// icon; any text reverses all three.
				if(s.length() == 0){
					btnSearch.setClickable(false);
					btnSearch.setTextColor(ViewUtil
									.getColor(R.color.publish_default));
					iv_clear.setVisibility(View.INVISIBLE);
				} else {
					btnSearch.setClickable(true);
					btnSearch.setTextColor(ViewUtil.getColor(R.color.red_main));
					iv_clear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 清空内容
		iv_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text also fires the watcher above, which hides this icon and
				// disables the search button.
				etSearch.setText("");
				// The clear-history control stays while history rows are shown.
				if (flowlayout_history.getChildCount() == 0) {
					clear_history.setVisibility(View.GONE);
				}
			}
		});
		
		}

	@Override
	protected void initData() {
		// 获取到数据库中的所有记录
		List<SearchHistory> listAll = searchHistoryDao.listAll();
		// With no history the clear control is hidden; the block below only runs when rows exist.
		if (listAll.size() == 0) {
			clear_history.setVisibility(View.GONE);
		}
			if(listAll.size()!=0){
			clear_history.setVisibility(View.VISIBLE);	
				// The list is walked from its end, so the last stored rows come first: with 3 rows
				// the indices are 2, 1, 0.
				if(listAll.size()<10){
					List<SearchHistory> shortlist=new ArrayList<>();
					 for (int i = listAll.size() - 1; i >= 0; i--) {
						 
						 shortlist.add(listAll.get(i));
		                  }
					 
					initHistoryChildViews(shortlist);
					
				}else{
					// 把后加入数据库的10条搜索记录显示出来
					List<SearchHistory> shortlist=new ArrayList<>();
					 // Takes at most 10 rows, newest first: with 15 rows, i runs from 14 down to
					 // 5. Exactly 10 rows also take this branch and give 9 down to 0.
					 for (int i = listAll.size() - 1; i >=listAll.size()-10; i--) {
						 
						 shortlist.add(listAll.get(i));
						 
		                  }
					 
					initHistoryChildViews(shortlist);
					
				}
				
			
			}
		
	// Must exist before getHotKeyList, because its callback appends here and upDateHotList reads
	// the size.
	datas=new ArrayList<>();
	if(NetUtils.isNetworkAvailable(SearchActivity.this)){
		getHotKeyList();
	}
	
	
	
		}
	
	
	
	
	
	
	
	
	/**
	 * One margin object is shared by every tag added here; each tag opens the results with its own
	 * text under the extra "keyWord".
	 */
	private void initHistoryChildViews(List<SearchHistory> listAll){
		
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 添加控件
		lp.leftMargin = ViewUtil.dp2px(5);
		lp.rightMargin = ViewUtil.dp2px(2);
		lp.topMargin = ViewUtil.dp2px(2);
		lp.bottomMargin = ViewUtil.dp2px(2);
		for (int i = 0; i < listAll.size(); i++) {
			// 动态添加控件
			final TextView view1 = new TextView(SearchActivity.this);
			// 设置对应参数
			view1.setText(listAll.get(i).getWorld());
			view1.setTextColor(ViewUtil.getColor(R.color.dark_gray));
			view1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.textview_search_bg));
			view1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("keyWord", view1.getText());
					intent.setClass(SearchActivity.this,
							SearchResultActivity.class);
					startActivity(intent);
					finish();

				}
			});
			flowlayout_history.addView(view1, lp);
		}
	}
	
	/**
	 * Same layout as the history tags, but it reads datas and adds to the hot-keyword flow layout.
	 */
	private void initChildViews(){
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 添加控件
		lp.leftMargin = ViewUtil.dp2px(5);
		lp.rightMargin = ViewUtil.dp2px(2);
		lp.topMargin = ViewUtil.dp2px(2);
		lp.bottomMargin = ViewUtil.dp2px(2);
		for (int i = 0; i < datas.size(); i++) {
			// 动态添加控件
			final TextView view1 = new TextView(SearchActivity.this);

			// 设置对应参数
			view1.setText(datas.get(i));
			view1.setTextColor(ViewUtil.getColor(R.color.dark_gray));
			view1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.textview_search_bg));
			view1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("keyWord", view1.getText());
					intent.setClass(SearchActivity.this,
							SearchResultActivity.class);
					startActivity(intent);
					finish();

				}
			});
			xcFlowLayout.addView(view1,lp);
		}
    }
	
	@Override
	protected void initComplete() {
		// 打开输入法
		KeyBoardUtil.openKeybord(etSearch, this);// 调用自制工具类，显示输入法窗口
	}
	
	

	@Override
	protected void onStop() {
		// Closing the keyboard here and in onDetachedFromWindow covers leaving the screen without
		// the back button.
		KeyBoardUtil.closeKeybord(etSearch, this);
		super.onStop();
	};

	@Override
	public void onDetachedFromWindow() {
		KeyBoardUtil.closeKeybord(etSearch, this);// 调用自制工具类，关闭输入法窗口
		super.onDetachedFromWindow();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is matched on any action, so both press and release reach this branch; it
		// hides the keyboard before finishing, and returning true stops default back handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			KeyBoardUtil.closeKeybord(etSearch, this);
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	private void getHotKeyList(){
		ServiceEngine.getInstance().getApiShare().queryHotKey(new ResponseHandler() {
			
			@Override
			public void onResponse(int statusCode, String headers, JSONObject response) {
				try{
				// Entries are added only for HTTP 200 with a success code in the body; anything
				// else, or a JSON error caught below, leaves datas as it was.
				if(statusCode == 200 && response.getInt("code") == ErrorCode.SUCCESS){
						JSONArray array = response.getJSONArray("data");
						for(int i =0;i<array.length();i++){
							datas.add(array.getString(i));
						}
				}
				}catch (Exception e){
					LogUtils.printException("RedCherry", e);
				}
				// Sent on success and on failure alike, so upDateHotList always runs once per
				// request and hides the hot header when datas is still empty.
				handler.sendEmptyMessage(1100000);
			}
		});
		
	}

}
