/*
 * Process-wide holder that builds the account, setting, system and running-info objects and the
 * database helper on the first getInstance call, then hands out those same instances.
 */
package com.rc.health.data;

import com.rc.health.RedCherryApplication;
import com.rc.health.db.DatabaseHelper;

public class DataManager
{
	private static DataManager instance = null;
	
	//个人信息
	private AccountInfo accountInfo = null;
	//设置信息
	private SettingInfo settingInfo = null;
	//系统信息
	private SystemInfo systemInfo= null;
	//运行信息缓存
	private RunningInfo runningInfo=null;
	//数据库句柄
	private DatabaseHelper databaseHelper = null;
	
	private DataManager()
	{
		accountInfo = new AccountInfo();
		settingInfo = new SettingInfo();
		systemInfo = new SystemInfo();
		runningInfo = new RunningInfo();
		// Opens the database at schema version 1 with a null cursor factory.
		databaseHelper = new DatabaseHelper(RedCherryApplication.getInstance(), "RedCherry.db", null, 1);
	}
	
	/**
	 * synchronized so that two threads racing on the first call cannot create two instances.
	 */
	public static synchronized DataManager getInstance()
	{
		if(instance == null)
		{
			instance = new DataManager();
		}
		
		return instance;
	}

	/** 获取个人信息 **/
	public AccountInfo getAccountInfo()
	{
		return accountInfo;
	}

	/** 获取设置信息 **/
	public SettingInfo getSettingInfo()
	{
		return settingInfo;
	}
	
	/** 获取系统信息 **/
	public SystemInfo getSystemInfo()
	{
		return systemInfo;
	}
	
	/** 获取运行信息缓存 **/
	public RunningInfo getRunningInfo()
	{
		return runningInfo;
	}
	
	/** 获取数据库句柄 **/
	public DatabaseHelper getDatabaseHelper()
	{
		return databaseHelper;
	}
	
	/** 获取用户ID **/
	public static String getUserId()
	{
		// Static shortcut that creates the singleton if needed and returns the stored user ID,
		// empty when none is saved.
		return getInstance().getAccountInfo().getUserId();
	}
}
