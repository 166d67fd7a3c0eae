/*
 * Writes debug log lines only while AppConfig.isTest is true. Otherwise the message is dropped.
 */
package com.alritor.mobile.util;

import android.util.Log;

import com.alritor.mobile.AppConfig;

public class LogUtils {

	public static void debug(String TAG,String msg) {
		if (AppConfig.isTest) {
			Log.d(TAG, msg);
			
		}
	}
}
