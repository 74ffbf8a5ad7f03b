/*
 * Holds the app's process-wide state in static fields that screens and services read and write
 * directly, with no locking. saveUserInfo/getUserInfo and
 * saveAdvertisementInfo/getAdvertisementInfo copy the user, call-setting and advert fields to and
 * from two private preference files, so values survive a restart only after a save. The path
 * methods build server URLs from iServiceUrlNormal each time they are called. There are also
 * helpers that strip a country prefix, fetch an image, test connectivity and make a six-digit
 * code.
 */
package com.garlenia;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The app's shared state: the user, the call in progress, the call settings, the advert texts and
 * the server's paths.
 */
public class Common {
	private static final String TAG = "Common";
	/**
	 * Preference file names. Each save/get pair must use the same file and keys for its values to
	 * round-trip.
	 */
	private static final String USER_PREFS = "user_info";
	private static final String ADVERT_PREFS = "advert_info";

	// 用户信息
	public static String iMyPhoneNumber = "";
	public static String iPassword = "";
	public static String iAccount = "";
	public static String iCarAccount = "";
	public static String iKey = "";
	public static String iBalance = "";
	public static String date = "";

	// 当前呼叫
	public static String iCallNumber = "";
	public static String iCallName = "";
	public static String iCallPhoneArea = "";
	public static String callId = "";
	public static boolean iShowAutoAnswer = false;
	public static boolean iStartCall = false;
	public static boolean iEndCall = false;
	public static boolean iIsCalling = false;
	public static boolean iCallLogNeedUpdate = false;
	public static boolean deleteContactFlag = false;

	// 呼叫设置，0 为开启（自动接听 1 为开启）
	public static int iDialerTipSound = 0;
	/**
	 * AutoAnswerIntentService answers only when this is 1.
	 */
	public static int iAutoanswerSate = 0;
	public static int iDesktopFloat = 0;
	public static int iCallTip = 0;
	public static int iCallmusic = 0;

	public static int iWidthPixels = 0;
	public static int iheightPixels = 0;
	public static int iSysMsgNtfId = 1001;

	// 广告文字
	public static String roll = "";
	public static String tb_huafei = "";
	public static String tb_liuliang = "";
	public static String youhui = "";
	public static String jiameng = "";
	public static String shuoming = "";
	public static String guanyu = "";

	// 广告图片，GetAdertService 填充
	public static String imageurl1 = "";
	/**
	 * These lists start empty rather than null, so readers can iterate over them before any data
	 * arrives.
	 */
	public static List<Map<String, String>> call_image_url = new ArrayList<Map<String, String>>();
	public static List<Map<String, String>> callwait_image_url = new ArrayList<Map<String, String>>();
	public static List<Map<String, String>> shop_image_url3 = new ArrayList<Map<String, String>>();
	public static List<Map<String, String>> olist = new ArrayList<Map<String, String>>();
	public static Map<String, String> map, map1, map2, map3;

	public static String iAgentId = "1001";
	/**
	 * Copies iAgentId's value once, when the class loads; later changes to iAgentId do not reach
	 * agent_id.
	 */
	public static String agent_id = iAgentId;
	public static String serviceTel = "010-55501234";
	public static String iAPKName = "garlenia.apk";
	/** The manifest's versionCode. */
	public static String iVersionCode = "1";
	/** Set from R.string.service_url when the app starts. */
	public static String iServiceUrlNormal = "";

	/**
	 * Each path reads iServiceUrlNormal at call time, so a call made before the app sets it gives
	 * a bare path such as api/webcall/login.
	 */
	public static String loginPath() {
		return iServiceUrlNormal + "api/webcall/login";
	}

	public static String updatePath() {
		return iServiceUrlNormal + "api/update.php";
	}

	public static String findPasswordPath() {
		return iServiceUrlNormal + "api/findpwd.php";
	}

	public static String getMsgPath() {
		return iServiceUrlNormal + "api/sysmsg.php";
	}

	public static String iValidatePhoneNumberPath() {
		return iServiceUrlNormal + "api/validate.php";
	}

	public static String rechargCarRegisterPath() {
		// Ends in "?" so the caller can append the query string directly.
		return iServiceUrlNormal + "api/cardreg.php?";
	}

	public static String postStartCall() {
		return iServiceUrlNormal + "api/webcall/callStart";
	}

	public static String postEndCall() {
		return iServiceUrlNormal + "api/webcall/callEnd";
	}

	public static void saveUserInfo(Context pContext) {
		// commit writes synchronously and returns only after the file is written. The keys here
		// must match those read in getUserInfo.
		pContext.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit()
				.putString("phone", iMyPhoneNumber)
				.putString("password", iPassword)
				.putString("account", iAccount)
				.putString("car_account", iCarAccount)
				.putString("key", iKey)
				.putInt("dialer_tip_sound", iDialerTipSound)
				.putInt("autoanswer", iAutoanswerSate)
				.putInt("desktop_float", iDesktopFloat)
				.putInt("call_tip", iCallTip)
				.putInt("call_music", iCallmusic)
				.commit();
	}

	public static void getUserInfo(Context pContext) {
		SharedPreferences prefs = pContext.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
		// Missing keys give "" for the strings and 0 for the settings, which is the state on first
		// run.
		iMyPhoneNumber = prefs.getString("phone", "");
		iPassword = prefs.getString("password", "");
		iAccount = prefs.getString("account", "");
		iCarAccount = prefs.getString("car_account", "");
		iKey = prefs.getString("key", "");
		iDialerTipSound = prefs.getInt("dialer_tip_sound", 0);
		iAutoanswerSate = prefs.getInt("autoanswer", 0);
		iDesktopFloat = prefs.getInt("desktop_float", 0);
		iCallTip = prefs.getInt("call_tip", 0);
		iCallmusic = prefs.getInt("call_music", 0);
	}

	public static void saveAdvertisementInfo(Context pContext) {
		// Only the seven advert texts are saved; the image lists are not.
		pContext.getSharedPreferences(ADVERT_PREFS, Context.MODE_PRIVATE).edit()
				.putString("roll", roll)
				.putString("tb_huafei", tb_huafei)
				.putString("tb_liuliang", tb_liuliang)
				.putString("youhui", youhui)
				.putString("jiameng", jiameng)
				.putString("shuoming", shuoming)
				.putString("guanyu", guanyu)
				.commit();
	}

	public static void getAdvertisementInfo(Context pContext) {
		SharedPreferences prefs = pContext.getSharedPreferences(ADVERT_PREFS, Context.MODE_PRIVATE);
		roll = prefs.getString("roll", "");
		tb_huafei = prefs.getString("tb_huafei", "");
		tb_liuliang = prefs.getString("tb_liuliang", "");
		youhui = prefs.getString("youhui", "");
		jiameng = prefs.getString("jiameng", "");
		shuoming = prefs.getString("shuoming", "");
		guanyu = prefs.getString("guanyu", "");
	}

	/**
	 * Takes the country prefix off a number: "+8613800138000" and "008613800138000" give
	 * "13800138000", as does "8613800138000" for a mobile number. null gives "".
	 */
	public static String analysePhoneNumber(String pNumber) {
		if (pNumber == null) {
			return "";
		}
		// The number is trimmed first so that leading spaces don't hide the prefix.
		String number = pNumber.trim();
		if (number.startsWith("+86")) {
			number = number.substring(3);
		} else if (number.startsWith("0086")) {
			number = number.substring(4);
		} else if (number.startsWith("86") && number.length() == 13 && number.charAt(2) == '1') {
			number = number.substring(2);
		}
		return number;
	}

	/** Downloads an image; the download runs on its own thread, so the main thread may call this. */
	public static Bitmap getBitmap(final String pUrl, Context pContext) {
		// A one-element array lets the inner thread hand back the bitmap, because locals captured
		// by the Runnable must be final.
		final Bitmap[] result = new Bitmap[1];
		Thread loader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(pUrl).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream in = conn.getInputStream();
					result[0] = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
				} catch (Exception e) {
					// Failures are logged and leave result[0] null. decodeStream also yields null
					// for data it can't decode.
					Log.w(TAG, "image " + pUrl + ": " + e);
				}
			}
		});
		loader.start();
		try {
			// join makes the caller wait until the download finishes or fails, so result[0] is
			// final by the time it is read. The connect and read timeouts are 10 seconds each.
			loader.join();
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the method then returns whatever result[0] holds, which
			// may be null.
			Thread.currentThread().interrupt();
		}
		return result[0];
	}

	/** 3 when a network is connected, else 0. */
	public static int isConnectingToInternet(Context pContext) {
		ConnectivityManager manager = (ConnectivityManager) pContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and the lack of an active network both give 0.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected() ? 3 : 0;
	}

	/** A six-digit code. */
	public static String randomCode() {
		// nextInt(900000) gives 0 to 899999, so the sum runs from 100000 to 999999 and always has
		// six digits.
		return String.valueOf(100000 + new Random().nextInt(900000));
	}

	public static void androidOsInfo() {
		Log.i(TAG, "Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + "), "
				+ Build.MANUFACTURER + " " + Build.MODEL);
	}
}
