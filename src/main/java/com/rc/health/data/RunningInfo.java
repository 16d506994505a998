/*
 * Holds runtime state. The network type is kept only in memory and announces its changes over
 * EventBus. The launch flags, the ignored-version list, the message id and the version-check date
 * are persisted in the same preferences file that AccountInfo uses.
 */
package com.rc.health.data;

import android.content.SharedPreferences;

import com.rc.health.LMEvent;
import com.rc.health.RedCherryApplication;
import com.rc.health.lib.utils.DateUtils;
import com.rc.health.lib.utils.NetUtils;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class RunningInfo
{
	private SharedPreferences prefs = null;
	/** 网络类型 **/
	public int networkType = -1;
	/** 是否第一次登录 **/
	public static final String login = "login";
	/** 启动页面信息 **/
	public static final String startPage = "startPage";
	/** 是否第一次启动引导页 **/
	public static final String guidePage = "guidePage";
	/** 忽略新版本检测 **/
	public static final String ignoreVersion = "igronversion";
	/** 消息状态**/
	public static final String state = "state";
	/** 版本更新检测日期 **/
	public static final String newVersionDate = "newversion_date";
	/** 消息Id **/
	public static final String msgId = "msg_id";
	/** 是否显示广告页 **/
	public static final String showAdvertising = "show_advertising";
	
	/**
	 * Starting values only; nothing in this class loads or stores them.
	 */
	public String sex="male";
	public String birthYear="1990";
	public String height="170";
	public String weight="50";
	
	public void addIgnoreVersion(int VersionCode)
	{
		// Appends the code plus a comma only when it is not already listed, so the stored text
		// looks like 12,15, and holds no duplicates.
		String versions = prefs.getString(ignoreVersion, "");
		if (!isIgnoreVersion(VersionCode))
		{
			versions += VersionCode+",";
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(ignoreVersion, versions);
			editor.commit();
		}
	}
	
	public boolean isIgnoreVersion(int VersionCode)
	{
		// Prefixing a comma makes every entry comma-bounded. For stored 12,15, the text ,12,15,
		// contains ,15, so 15 matches, while 1 searches for ,1, and does not match 12.
		String versions = prefs.getString(ignoreVersion, "");
		// 版本号以逗号分隔保存
		return (("," + versions).indexOf("," + VersionCode + ",") != -1);
	}
	
	//登录与未登录页面获得判断
	public boolean isLogin()
	{
		return prefs.getBoolean(login, false);
	}
	
	public void setLogin(boolean id)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(login, id);
		editor.commit();
	}
	
	public boolean isState()
	{
		return prefs.getBoolean(state, false);
	}
	
	public void setState(boolean id)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(state, id);
		editor.commit();
	}
	
	/** 启动页面信息缓存 */
	public void setStartPage(String id)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(startPage, id);
		editor.commit();
	}
	public String getStartPage()
	{
		return prefs.getString(startPage, "");
	}
	
	//第一次启动应用获取引导页面
	public void setGuidePage(boolean Page)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(guidePage, Page);
		editor.commit();
	}
	public boolean isGuidePage()
	{
		// Defaults to true, so the guide counts as pending until setGuidePage(false) is stored.
		return prefs.getBoolean(guidePage, true);
	}
	
	public int getNetworkType()
	{
		return networkType;
	}

	
	public void setNetworkType(int networkType)
	{
		// Events are posted only on a real change. Type 1 posts code 1000003 with the network
		// name, and any other value posts 1000004 with an empty string. The field starts at -1, so
		// the first call with any other value posts.
		if (this.networkType != networkType)
		{
			this.networkType = networkType;
			if (this.networkType == 1)
			{
				EventBus.getDefault().post(new LMEvent(1000003, NetUtils.getNetworkName(RedCherryApplication.getInstance())));
			} else
			{
				EventBus.getDefault().post(new LMEvent(1000004, ""));
			}
		}
	}
	
	/** 保存新版本检测日期 **/
	public void saveNewVersionDate()
	{
		SharedPreferences.Editor editor = prefs.edit();
		// Saves the current day as yyyy-MM-dd text, which can be compared with getNewVersionDate
		// to tell whether a check already ran that day.
		String sDate = DateUtils.format(new Date(), "yyyy-MM-dd");
		editor.putString(newVersionDate, sDate);
		editor.commit();
	}
	
	/** 获取新版本检测日期 **/
	public String getNewVersionDate()
	{
		return prefs.getString(newVersionDate, "");
	}
	
	/** 保存消息Id **/
	public void setMsgId(int id)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(msgId, id);
		editor.commit();
	}
	
	/** 获取消息Id **/
	public int getMsgId()
	{
		// 0 means no message id has been saved.
		return prefs.getInt(msgId, 0);
	}
	
	/** 保存是否显示广告页 **/
	public void setShowAdvertising(boolean show)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(showAdvertising, show);
		editor.commit();
	}
	
	public RunningInfo()
	{
		prefs = RedCherryApplication.getInstance().getSharedPreferences("AccountInfo", 0);
	}
}
