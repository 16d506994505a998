/*
 * Static helpers that read device, SIM, operator and package details from Android services and
 * build a user-agent text. They also derive two identifiers: a distribution channel found in the
 * APK or manifest, and a per-install id kept in a private file. Both identifiers are computed on
 * first request and cached in static fields. Several telephony lookups first check airplane mode
 * or SIM presence through isAirplaneModeOn and isSimReady.
 */
package com.rc.health.data;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.rc.health.RedCherryApplication;
import com.rc.health.lib.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 系统信息
 */
public class SystemInfo
{
	public static String getImsi(Context activity)
	{
		// In airplane mode nothing is looked up and null is returned; otherwise a missing or empty
		// subscriber id is replaced by a built value.
		String callmemo = null;
		boolean airplaneMode = isAirplaneModeOn();
		if (!airplaneMode)
		{
			boolean simCardExist = isSimReady();
			if (simCardExist)
			{
				try
				{
					callmemo = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
				} catch (Exception ex)
				{
					callmemo = "";
				}
			} else
			{
				callmemo = "";
			}

			if (callmemo == null || callmemo.length() == 0)
			{
				String imei = getDeviceId2(activity);

				if (imei != null && imei.length() > 5)
				{
					// Keeps the fixed five-character prefix and appends the device id from index 5
					// on, so a 15-character id gives a 15-character result. Ids of five characters
					// or fewer use the fixed constant instead.
					callmemo = "46003" + imei.substring(5);
				} else
				{
					callmemo = "460030000000000";
				}
			}
		}
		return callmemo;
	}

	/** 获取subscriberId **/
	public static String getSubscriberId2(Context activity)
	{
		String callmemo = null;
		boolean airplaneMode = isAirplaneModeOn();
		if (!airplaneMode)
		{
			boolean simCardExist = isSimReady();
			if (simCardExist)
			{
				// Unlike getImsi, this builds no fallback, and it returns null in airplane mode,
				// without a SIM, or when the service gives null.
				callmemo = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			}
		}
		return callmemo;
	}

	/** 获取设备识号码 **/
	public static String getDeviceId2(Context activity)
	{
		return ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	/** 获取apk版本名字 **/
	public static String getAppVersionName(Context context)
	{
		// Stays empty when the package lookup throws, because the exception is swallowed; the
		// version code below reads 0 in the same case.
		String verName = "";

		try
		{
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			if (pi != null)
			{
				verName = pi.versionName;
			}
		} catch (Exception e)
		{
		}

		return verName;
	}

	/** apk版本信息 **/
	public static int getAppVersionCode(Context context)
	{
		int verCode = 0;

		try
		{
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			if (pi != null)
			{
				verCode = pi.versionCode;
			}
		} catch (Exception e)
		{
		}

		return verCode;
	}

	/** 获取手机唯一识别id **/
	public static String getUniqueId(Context context)
	{
		return getInstallationId(context);

	}

	/** 手机型号 **/
	public static String getDeviceModel()
	{
		// URL-encodes the model so that separators cannot break the header text; a space becomes
		// +.
		return URLEncoder.encode(Build.MODEL);
	}

	/** 请求头里的设备信息：系统版本;机型;应用版本 **/
	public static String getUserAgent()
	{
		// Joins the parts with semicolons after the word Android, for example Android
		// 28;ABC+X1;2.1.0.
		return "Android " + getSdkVersion() + ";" + getDeviceModel() + ";" + getAppVersionName(RedCherryApplication.getInstance());
	}

	/** 客服电话 **/
	public static String getServicePhone()
	{
		return "+8613800000000";
	}

	public static int getSdkInt()
	{
		return Build.VERSION.SDK_INT;
	}

	/** 版本信息 **/
	public static String getSdkVersion()
	{
		return Build.VERSION.SDK;
	}

	public static int getUnknownCode()
	{
		return TelephonyManager.NETWORK_TYPE_UNKNOWN;
	}

	public static int getUnknownStatus()
	{
		return TelephonyManager.SIM_STATE_UNKNOWN;
	}

	public static String getSimOperatorName2(Context activity)
	{
		boolean simCardExist = isSimReady();
		if (simCardExist)
		{
			return ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName();
		}
		return "";
	}

	public static double getDefaultRatio(int ct)
	{
		return 0f;
	}

	public static String getNetworkOperatorName2(Context activity)
	{
		boolean simCardExist = isSimReady();
		if (simCardExist)
		{
			return ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
		}
		return "";
	}

	/** 获取电话号码 **/
	public String getPhoneNumber(Context activity)
	{
		String callmemo = null;
		boolean simCardExist = isSimReady();
		if (simCardExist)
		{
			callmemo = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			// Keeps only the last 11 characters of a longer value, so a 14-character number loses
			// its first 3; a null result becomes an empty string below.
			if (callmemo != null && callmemo.length() > 11)
			{
				callmemo = callmemo.substring(callmemo.length() - 11);
			}
		}

		if (callmemo == null)
		{
			callmemo = "";
		}
		return callmemo;
	}

	/** 是否开启飞行模式 **/
	public static boolean isAirplaneModeOn()
	{
		ContentResolver contentResolver = RedCherryApplication.getInstance().getContentResolver();
		// Reads the global setting, treating 1 as on and a missing value as off.
		return Settings.System.getInt(contentResolver, Settings.System.AIRPLANE_MODE_ON, 0) == 1;
	}

	/** 是否有sim卡 **/
	public static boolean isSimReady()
	{
		// Starts true, so a SIM is assumed present if the telephony query throws; only an explicit
		// absent state gives false.
		boolean isReady = true;

		try
		{
			isReady = TelephonyManager.SIM_STATE_ABSENT != (((TelephonyManager) RedCherryApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE)).getSimState());
		} catch (Exception nfe)
		{
			nfe.printStackTrace();
		}
		return isReady;
	}

	
	/** 渠道id  **/
	private static String cachedChannel = null;
	
	public static String getChannelFromManifest(Context context)
	{
		// official is returned only when the lookup throws, for example when there is no meta-data
		// bundle; a missing CHANNEL key yields null.
		String channel = "official";
		try
		{
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString("CHANNEL");
		} catch (Exception e)
		{
			LogUtils.error("RedCherry", e);
		}
		return channel;
	}

	public static String getChannel(Context context)
	{
		// A null or empty result never fills the cache, so the next call scans the APK again.
		if (cachedChannel != null)
		{
			return cachedChannel;
		}

		String sourceDir = context.getApplicationInfo().sourceDir;
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(sourceDir);

			Enumeration<?> entries = zipfile.entries();

			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();

				// The channel is whatever follows the prefix, so META-INF/channel_abc gives abc.
				// Names with and without a leading slash are accepted, and the first match wins.
				if (entryName.startsWith("META-INF/channel_")) {
					cachedChannel = entryName.replace("META-INF/channel_", "");
					break;
				} else if (entryName.startsWith("/META-INF/channel_")) {
					cachedChannel = entryName.replace("/META-INF/channel_", "");
					break;
				}
			}
		} catch (IOException e) {
			LogUtils.error("RedCherry", e);
		} finally {
			// Closing in finally releases the APK file handle even when reading the entries fails.
			try {
				if (zipfile != null) {
					zipfile.close();
				}
			} catch (IOException e) {
				LogUtils.error("RedCherry", e);
			}
		}

		if (cachedChannel == null || cachedChannel.length() <= 0) {
			cachedChannel = getChannelFromManifest(context);
		}
		return cachedChannel;
	}

    /** 手机唯一标识码 **/
    private static String installationId = null;
    /**
     * The name is a name-based UUID of a fixed string, so it is identical on every launch.
     */
    private static final String installationFileName = "INSTALLATION-" + UUID.nameUUIDFromBytes("androidkit".getBytes());
	public static synchronized String getInstallationId(Context context) 
	{
        // The lock and the null check create and read the file at most once per process, unless an
        // IOException leaves the id null, in which case the next call retries.
        if (installationId == null) 
        {
            File installation = new File(context.getFilesDir(), installationFileName);
            try 
            {
                if (!installation.exists()) 
                {
                    writeInstallationId(context, installation);
                }
                installationId = readFile(installation);
            } catch (IOException e) 
            {
            	e.printStackTrace();
            }
        }
        return installationId;
    }

    private static String readFile(File installation) throws IOException
    {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        // Decodes the whole file with the platform default charset; the id written below contains
        // only hexadecimal digits and dashes, so it reads back unchanged.
        return new String(bytes);
    }
     
    private static void writeInstallationId(Context context, File installation) throws IOException 
    {
        FileOutputStream out = new FileOutputStream(installation);
        // A name-based UUID of ANDROID_ID, so the same ANDROID_ID always produces the same id.
        String id = UUID.nameUUIDFromBytes(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes()).toString();
        out.write(id.getBytes());
        out.close();
    }
}
