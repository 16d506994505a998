/*
 * Keeps application settings in a separate private preferences file named SetInfo: a stored
 * version code, which reads as 0 when unset, and a first-run flag.
 */
package com.rc.health.data;

import android.content.SharedPreferences;

import com.rc.health.RedCherryApplication;

/**
 * 	应用设置信息
 *
 */
public class SettingInfo
{
	/** 第一次运行应用 **/
	public static final String firstRun = "firstrun";
	
	private SharedPreferences prefs = null;
	
	/**
	 * 构造方法
	 */
	public SettingInfo()
	{
		prefs = RedCherryApplication.getInstance().getSharedPreferences("SetInfo", 0);
		init();
	}
	
	public void init()
	{
		
	}
	
	/** 版本号 **/
	public int getVerCode()
	{
		return prefs.getInt("vercode", 0);
	}

	public void setVerCode(int size)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("vercode", size);
		editor.commit();
	}

	/** 第一次运行应用 **/
	public boolean isFirstRun()
	{
		// Defaults to true, so a fresh install counts as a first run until setFirstRun(false) is
		// committed.
		return prefs.getBoolean(firstRun, true);
	}
	
	public void setFirstRun(boolean flag)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(firstRun, flag);
		editor.commit();
	}

}
