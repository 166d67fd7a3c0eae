// Stand-in for the JPush SDK's JPushInterface: push is a service that is not rebuilt; the members the
// app calls are no-ops.
package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;

public class JPushInterface {

	public static void init(Context context) {
	}

	public static void setLatestNotifactionNumber(Context context, int maxNum) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
	}
}
