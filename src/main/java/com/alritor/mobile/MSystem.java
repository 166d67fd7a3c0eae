/*
 * Holds the signed-in member and session as static fields that every screen reads and writes.
 * initLoginData clears both these fields and the copies saved in SystemPreferences, and restData
 * copies the saved values back into the fields. isLogin reads only the saved values, so it can be
 * checked before restData runs. exit finishes every activity on the ScreenManager stack, starting
 * from the top.
 */
package com.alritor.mobile;

import android.app.Activity;
import android.content.Context;

import com.alritor.mobile.domain.Version;
import com.alritor.mobile.util.SystemPreferences;

/**
 * 会话状态（全部静态）
 */
public class MSystem {

	public static String sessionId = "";
	public static String userId = "";
	public static String authToken = "";

	public static String phone = "";
	public static String nickName = "";
	public static String headUrl = "";
	public static String weixinUrl = "";
	public static boolean needPswd = false;
	public static boolean pswdSetted = false;

	// 定位
	public static String address = "";
	public static String city = "";
	public static double mapLat;
	public static double mapLng;

	// ENTERPRISE 或其它
	public static String organizationType = "";
	public static String balance = "";
	// 外部链接打开 app 时带入
	public static String cardNo = "";
	public static String link = "";

	public static Version version = new Version();

	/**
	 * 退出：关闭栈中全部 activity
	 */
	public static void exit(Context context) {
		ScreenManager screenManager = ScreenManager.getScreenManager();
		Activity activity;
		// finish() does not take an activity off the stack, so popActivity is what shrinks it;
		// without the pop, the same top activity would come back each time and the loop would
		// never end.
		while ((activity = screenManager.currentActivity()) != null) {
			activity.finish();
			screenManager.popActivity(activity);
		}
	}

	/**
	 * 清除登录信息（内存和已保存的）
	 */
	public static void initLoginData() {
		sessionId = "";
		userId = "";
		authToken = "";
		phone = "";
		nickName = "";
		headUrl = "";
		weixinUrl = "";
		needPswd = false;
		pswdSetted = false;
		// The saved keys mirror the fields cleared above, so a later restData or isLogin reads
		// back empty values.
		SystemPreferences preferences = SystemPreferences.getinstance();
		preferences.save(SystemPreferences.USERID, "");
		preferences.save(SystemPreferences.AUTHTOKEN, "");
		preferences.save(SystemPreferences.SOURCE, "");
		preferences.save("sessionId", "");
		preferences.save("phone", "");
		preferences.save("nickName", "");
		preferences.save("headUrl", "");
		preferences.save("weixinUrl", "");
		preferences.save("needPswd", false);
		preferences.save("pswdSetted", false);
	}

	/**
	 * 已登录：保存了授权用户和会话
	 */
	public static boolean isLogin() {
		SystemPreferences preferences = SystemPreferences.getinstance();
		// Both the saved user id and the saved session id must be non-empty; a user id without a
		// session counts as logged out.
		return !preferences.getString(SystemPreferences.USERID).equals("")
				&& !preferences.getString("sessionId").equals("");
	}

	/**
	 * 从保存的信息恢复会话
	 */
	public static void restData() {
		// Only the fields cleared by initLoginData are restored; location, balance and version are
		// not touched.
		SystemPreferences preferences = SystemPreferences.getinstance();
		userId = preferences.getString(SystemPreferences.USERID);
		authToken = preferences.getString(SystemPreferences.AUTHTOKEN);
		sessionId = preferences.getString("sessionId");
		phone = preferences.getString("phone");
		nickName = preferences.getString("nickName");
		headUrl = preferences.getString("headUrl");
		weixinUrl = preferences.getString("weixinUrl");
		needPswd = preferences.getBoolean("needPswd");
		pswdSetted = preferences.getBoolean("pswdSetted");
	}
}
