/*
 * Stores the user's profile in the private preferences file named AccountInfo, one key per field.
 * Each setter commits its own value at once, and each getter falls back to a default when the key
 * is missing. Alongside the preferences, loadJson and saveJson keep a JSON document in a separate
 * file under the root directory, and clear resets that file to an empty object. RunningInfo opens
 * the same preferences file, so its keys share one namespace with these.
 */
package com.rc.health.data;

import android.content.SharedPreferences;

import com.rc.health.RedCherryApplication;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.lib.utils.IOUtils;
import com.rc.health.lib.utils.PathUtils;
import com.rc.health.lib.utils.SharedPreferencesUtil;

import org.json.JSONObject;

/**
 * 个人信息缓存
 */
public class AccountInfo
{
	/** 用户ID **/
	public static final String userId = "userid";
	/** 客户id **/
	public static final String customerId = "customerid";
	/** 手机号 **/
	public static final String phone = "phone";
	
	/** 昵称 **/
	public static final String userName = "username";
	
	/**
	 * The string constants are the preference keys, so renaming one leaves values saved under the
	 * old key unreachable.
	 */
	public static final String headImageUrl = "headimageurl";
	/** 身高 **/
	public static final String height = "height";
	/** 体重 **/
	public static final String weight = "weight";
	/** 性别 **/
	public static final String sex = "sex";
	/** 出生年月 **/
	public static final String birthDate = "birthDate";
	/** openId **/
	public static final String openId = "openId";
	/** 登录类型 **/
	public static final String type = "type";
	/** 每日热量值 */
	public static final String calories = "calories";
	/** 用户等级 */
	public static final String userLevel = "userlevel";
	/** 每日日期 */
	public static final String lastDate = "lastdate";
	/** 设备id */
	public static final String deviceId = "deviceid";
	
	/**
	 * Opened once in the constructor, and every accessor reads and writes through it.
	 */
	private SharedPreferences prefs = null;
	/**
	 * Path of the JSON file read by loadJson and written by saveJson, fixed from the root
	 * directory when the class loads.
	 */
	public static final String filePath = PathUtils.getRootDir() + "acctinfo.dat";
	
	/**
	 * 构造方法
	 */
	public AccountInfo()
	{
		// Mode 0 is Context.MODE_PRIVATE, so only this application can read the file.
		prefs = RedCherryApplication.getInstance().getSharedPreferences("AccountInfo", 0);
		init();
	}
	
	private void init()
	{
		
	}
	
	/** 清除登入信息 **/
	public void clear()
	{
		// clear leaves the profile keys in place. It zeroes the separate time value, sets the
		// daily flag to false and overwrites the JSON file with {}, after which loadJson returns
		// an empty object rather than null.
		SharedPreferencesUtil.put(ViewUtil.getContext(), "time", 0L);
		setLastDate(false);
		JSONObject jsonObject=new JSONObject();
		saveJson(jsonObject);
	}
	
	/** 用户ID **/
	public String getUserId()
	{
		return prefs.getString(userId, "");
	}

	public void setUserId(String id)
	{
		// Every setter follows this pattern; commit writes synchronously, so the value is on disk
		// by the time the method returns.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(userId, id);
		editor.commit();
	}
	
	/** 客户id **/
	public String getCustomerId()
	{
		return prefs.getString(customerId, "");
	}

	public void setCustomerId(String id)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(customerId, id);
		editor.commit();
	}
	/** 获取设备id **/
	public String getDeviceId()
	{
		return prefs.getString(deviceId, "");
	}
	
	/** 设备id **/
	public void setDeviceId(String id)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(deviceId, id);
		editor.commit();
	}
	/**登录日期**/
	public void setLastDate(boolean id)
	{
		// Despite the key name, this stores a boolean, and getLastDate reports false until one is
		// saved.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(lastDate, id);
		editor.commit();
	}
	public Boolean getLastDate()
	{
		return prefs.getBoolean(lastDate, false);
	}
	/** 用户昵称 **/
	public void setUserName(String nickName)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(userName, nickName);
		editor.commit();
	}
	
	public String getUserName()
	{
		return prefs.getString(userName, "");
	}
	
	/** 用户头像 **/
	public void setHeadImageUrl(String url)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(headImageUrl, url);
		editor.commit();
	}
	public String getHeadImageUrl()
	{
		return prefs.getString(headImageUrl, "");
	}
	/** 身高 **/
	public void setHeight(String num)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(height, num);
		editor.commit();
	}
	public String getHeight()
	{
		return prefs.getString(height, "");
	}
	
	/** 手机 **/
	public void setPhone(String phoneNumber)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(phone, phoneNumber);
		editor.commit();
	}
	
	public String getPhone()
	{
		return prefs.getString(phone, "");
	}
	
	
	/** 体重 **/
	public void setWeight(String num)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(weight, num);
		editor.commit();
	}
	public String getWeight()
	{
		return prefs.getString(weight, "");
	}
	
	/** 性别 **/
	public void setSex(String num)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(sex, num);
		editor.commit();
	}
	public String getSex()
	{
		return prefs.getString(sex, "");
	}
	

	/** 出生年月 **/
	public void setBirthDate(String date)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(birthDate, date);
		editor.commit();
	}
	/** 用户等级 **/
	public void setUserLevel(String level)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(userLevel, level);
		editor.commit();
	}
	public String getUserLevel()
	{
		// Unlike the other text fields, a missing level reads as 达人 rather than an empty string.
		return prefs.getString(userLevel, "达人");
	}
	
	
	public String getBirthDate()
	{
		return prefs.getString(birthDate, "");
	}
	
	
	/** 热量值 **/
	public void setCalories(int num)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(calories, num);
		editor.commit();
	}
	public int getCalories()
	{
		// With nothing saved, the daily calorie value reads as 400.
		return prefs.getInt(calories, 400);
	}
	
	/** openId **/
	public void setOpenId(String Id)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(openId, Id);
		editor.commit();
	}
	public String getOpenId()
	{
		return prefs.getString(openId, "");
	}
	/** type **/
	public void setType(String tp)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(type, tp);
		editor.commit();
	}
	public String getType()
	{
		return prefs.getString(type, "");
	}

	public JSONObject loadJson()
	{
		// readObject is expected to return the String that saveJson wrote; a null or empty result
		// makes this method return null.
		String json = (String) IOUtils.readObject(filePath);
		if (json != null && json.length() != 0)
		{
			JSONObject obj = null;
			try
			{
				// A parse failure is swallowed and obj stays null, so a corrupt file also yields
				// null and callers must handle that.
				obj = new JSONObject(json);
			} catch (Exception ex)
			{
			}
			return obj;
		}

		return null;
	}

	public boolean saveJson(JSONObject obj)
	{
		// Serialises the whole object and replaces the file, returning whatever writeObject
		// reports.
		String json = obj.toString();
		return IOUtils.writeObject(filePath, json);
	}
}
