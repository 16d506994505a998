/*
 * Lets the user pick a birth date on three wheels (year, month, day) and save it to the account.
 * initData reads the cached date, falls back to a constant when it is empty, shows the age and
 * constellation derived from it, and builds the picker from it. Every finished scroll rebuilds the
 * shared birthDate string from the wheel positions and refreshes both labels. Tapping the menu
 * sends birthDate to the server; only a successful reply writes it into the cached account info,
 * posts event 1000002 and closes the screen.
 */
package com.rc.health.account.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rc.health.LMEvent;
import com.rc.health.R;
import com.rc.health.account.wheelview.OnWheelScrollListener;
import com.rc.health.account.wheelview.WheelView;
import com.rc.health.account.wheelview.adapter.NumericWheelAdapter;
import com.rc.health.data.DataManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.lib.utils.DateUtils;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ModifyBirthDateActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Current selection in yyyy-MM-dd form; the picker reads it when it is created, each scroll
	 * rewrites it, and save sends it as it stands.
	 */
	String birthDate;
	/**
	 * Lowest year on the year wheel; wheel index = year - minYear, so 1900 is index 0.
	 */
	int minYear = 1900;
	private LayoutInflater inflater = null;
	private int defaultYear = 1996;
	private int defaultOffset = 0;
	private int defaultMonth = 1;
	View pickerView = null;
	TextView ageText;
	TextView constellationText;
	LinearLayout wheelContainer;
	WheelView yearWheel;
	WheelView monthWheel;
	WheelView dayWheel;
	private TextView menuText;
	private LinearLayout menuButton;
	private LinearLayout backButton;
	private TextView titleText;
	private TextView hiddenText;

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_modify_birth_date;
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
		ageText = (TextView)findViewById(R.id.tv_age);
		backButton = (LinearLayout) findViewById(R.id.ll_back);
		constellationText = (TextView)findViewById(R.id.tv_constellation);
		menuButton = (LinearLayout) findViewById(R.id.ll_menu);
		menuText = (TextView) findViewById(R.id.menutext);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		wheelContainer = (LinearLayout) findViewById(R.id.ll);
		titleText = (TextView) findViewById(R.id.text);
	}

	@Override
	protected void initEvent() {
		menuButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		birthDate = DataManager.getInstance().getAccountInfo().getBirthDate();
		// A null or empty stored value falls back to a constant, so parsing and the picker always
		// have a date to work from.
		if (birthDate == null || birthDate.length() == 0) {
			birthDate = "1986-01-01";
		}
		// calculateAge returns "0" for a future or unparsable date, so the label then reads 0.
		ageText.setText(calculateAge(birthDate) + "岁");
		// A parse or lookup failure is only logged; the constellation label keeps its previous
		// text.
		try {
			String constellation = DateUtils.getConstellation(DateUtils.parseDate(birthDate, "yyyy-MM-dd"));
			constellationText.setText(constellation);
		} catch (Exception e) {
			LogUtils.logError("HealthLog", e);
		}
		// Must come after the fallback above, because createDatePicker parses birthDate to
		// position the wheels; it also relies on initView having set inflater and wheelContainer.
		wheelContainer.addView(createDatePicker());
	}


	@Override
	protected void initComplete() {

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_menu:
			submitBirthDate();
			break;
		default:
			break;
		}
	}
	/**
	 * Event 1000002 is posted before finishing, so listeners are notified even though this screen
	 * closes right after the toast.
	 */
	public synchronized void onSaveSuccess() {
		EventBus.getDefault().post(new LMEvent(1000002, ""));
		Toast.makeText(this, "保存成功!", Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Sends the current birthDate even when it is unchanged; there is no check before the request.
	 */
	private void submitBirthDate() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("birthday", birthDate);
		ServiceEngine.getInstance().getApiUser()
		.updateUserInfo(DataManager.getInstance().getAccountInfo().getUserId(), params, new ResponseHandler() {
			@Override
			public void onResponse(int statusCode, String responseBody, JSONObject jsonData) {
				try {
		        	// The cache is updated only on HTTP 200 with a SUCCESS code, and any other
		        	// reply is ignored. A null or malformed body throws into the catch and is
		        	// logged.
		        	if(statusCode == 200 && jsonData.getInt("code") == ErrorCode.SUCCESS){
		        		DataManager.getInstance().getAccountInfo().setBirthDate(birthDate);
		        		onSaveSuccess();
		        	}
		        } catch (Exception e) {
		        	LogUtils.logError("HealthLog", e);
		        }
			}
       	});
		
	}
	private View createDatePicker() {
		final Calendar calendar = Calendar.getInstance();
		// The year is captured before setTime overwrites the calendar with the birth date, so it
		// is the current year and caps the year wheel.
		final int year = calendar.get(Calendar.YEAR);
		Date date = DateUtils.stringToDate(birthDate, "yyyy-MM-dd");
		calendar.setTime(date);
		// These locals shadow the fields with the same names; Calendar.MONTH is zero-based, hence
		// the +1.
		int defaultYear = calendar.get(Calendar.YEAR);
		int defaultMonth = calendar.get(Calendar.MONTH) + 1;
		int defaultDate = calendar.get(Calendar.DATE);
		pickerView = inflater.inflate(R.layout.wheel_date_picker, null);

		// 年
		yearWheel = (WheelView) pickerView.findViewById(R.id.year);
		// Covers minYear through the current year, inclusive.
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(this, minYear, year);
		yearAdapter.setSuffix("");
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.addScrollingListener(scrollListener);

		// 月
		monthWheel = (WheelView) pickerView.findViewById(R.id.month);
		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(this, 1, 12, "%02d");
		monthAdapter.setSuffix("");
		monthWheel.setViewAdapter(monthAdapter);
		// The month and day wheels wrap, so scrolling past 12 returns to 01.
		monthWheel.setCyclic(true);
		monthWheel.addScrollingListener(scrollListener);

		// 日
		dayWheel = (WheelView) pickerView.findViewById(R.id.day);
		// The day count depends on the year and month, for example 29 entries for February of a
		// leap year; dayWheel must already be assigned before this call.
		updateDayWheel(defaultYear, defaultMonth);
		dayWheel.setCyclic(true);
		dayWheel.addScrollingListener(scrollListener);

		yearWheel.setVisibleItems(7);
		monthWheel.setVisibleItems(7);
		dayWheel.setVisibleItems(7);

		// Indices are zero-based: month 3 is index 2 and day 7 is index 6.
		yearWheel.setCurrentItem(defaultYear - minYear);
		monthWheel.setCurrentItem(defaultMonth - 1);
		dayWheel.setCurrentItem(defaultDate - 1);

		return pickerView;
	}
	
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Rebuilds the date from the wheel indices by reversing the offsets used in
			// createDatePicker.
			int y = yearWheel.getCurrentItem() + minYear;
			int m = monthWheel.getCurrentItem() + 1;
			// The day adapter is replaced before the day index is read, so its length matches the
			// newly chosen year and month.
			updateDayWheel(y, m);
			int d = dayWheel.getCurrentItem() + 1;
			// Zero-pads month and day so the string matches yyyy-MM-dd; for example, month 3 and
			// day 7 become 03 and 07.
			birthDate = y + "-" + (m < 10 ? "0" + m : m) + "-" + (d < 10 ? "0" + d : d);
			ageText.setText(calculateAge(birthDate) + "岁");
			try {
				String constellation = DateUtils.getConstellation(DateUtils.parseDate(birthDate, "yyyy-MM-dd"));
				constellationText.setText(constellation);
			} catch (Exception e) {
				LogUtils.logError("HealthLog", e);
			}

		}
	};
	/**
	 * 根据给定的年份月份更新日期选择器。
	 */
	final void updateDayWheel(int year, int month) {
		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(this, 1, getDaysInMonth(year, month), "%02d");
		dayAdapter.setSuffix("");
		dayWheel.setViewAdapter(dayAdapter);
	}

	/**
	 * 获得指定年份月份的天数。
	 */
	private int getDaysInMonth(int year, int month) {
		// Stays 30 for any month outside 1 to 12.
		int days = 30;
		// Gregorian rule: 1900 is not a leap year, while 2000 is.
		boolean isLeapYear = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
		switch (month) {
		case 1:
			days = 31;
			break;
		case 2:
			days = isLeapYear ? 29 : 28;
			break;
		case 3:
			days = 31;
			break;
		case 4:
			days = 30;
			break;
		case 5:
			days = 31;
			break;
		case 6:
			days = 30;
			break;
		case 7:
			days = 31;
			break;
		case 8:
			days = 31;
			break;
		case 9:
			days = 30;
			break;
		case 10:
			days = 31;
			break;
		case 11:
			days = 30;
			break;
		case 12:
			days = 31;
			break;
		}
		return days;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
    public static final String calculateAge(String dateString){
        String ageString = "";
        try {
        	// Empty input, a future date and a parse failure all yield "0".
        	if (TextUtils.isEmpty(dateString)) {
    			return "0";
    		}
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            Date birthDay = sf.parse(dateString);
            // Formatting now and parsing it back drops the time of day, so both values sit at
            // local midnight.
            Date currentDay = sf.parse(sf.format(new Date()));
            if (birthDay.getTime() > currentDay.getTime()) {
            	return "0";
            }
            // Whole days between the two dates plus one, so the current day is counted.
            long dayCount = (currentDay.getTime() - birthDay.getTime()) / (1000 * 60 * 60 * 24) + 1;
            // Divides the day count by 365, rounds to two decimals, and then truncates to an int.
            // A 3653-day gap counts 3654, and 3654/365 = 10.01 gives 10. A count of 729 gives
            // 1.997, which formats as 2.00 and yields 2.
            ageString = new DecimalFormat("0.00").format((float)dayCount / 365f);
            if (TextUtils.isEmpty(ageString)) {
            	return "0";
            }
            ageString = String.valueOf((int) Double.parseDouble(ageString));
        } catch (ParseException e) {
            e.printStackTrace();
            ageString = "0";
        }
        return ageString;
    }
}
