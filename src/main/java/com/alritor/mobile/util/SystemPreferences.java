/*
 * Keeps strings and booleans in one private SharedPreferences file, under the key constants or any
 * key a caller passes. getinstance creates the single object lazily, without a lock. Every read or
 * write reopens the file through ScreenManager.appContext, so that context must be set before the
 * first use.
 */
package com.alritor.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alritor.mobile.ScreenManager;

/**
 * 保存的设置（SharedPreferences）。Context 取自 ScreenManager.appContext。
 */
public class SystemPreferences {

	public static final String USERID = "userId";
	public static final String AUTHTOKEN = "authToken";
	public static final String SOURCE = "source";
	public static final String OLDREFUNDAMOUNT = "oldRefundAmount";
	public static final String UPSMSNUMBER = "upSmsNumber";

	private static final String NAME = "system_preferences";
	private static SystemPreferences systemPreferences;

	public static SystemPreferences getinstance() {
		if (systemPreferences == null) {
			systemPreferences = new SystemPreferences();
		}
		return systemPreferences;
	}

	private SharedPreferences getPreferences() {
		return ScreenManager.appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public void save(String key, String value) {
		// commit writes synchronously and blocks until the file is stored; its boolean result is
		// ignored here and in the boolean overload.
		getPreferences().edit().putString(key, value).commit();
	}

	public void save(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	/**
	 * 没有保存时为 ""
	 */
	public String getString(String key) {
		return getPreferences().getString(key, "");
	}

	/**
	 * 没有保存时为 false
	 */
	public boolean getBoolean(String key) {
		return getPreferences().getBoolean(key, false);
	}
}
