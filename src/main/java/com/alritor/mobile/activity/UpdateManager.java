/*
 * Opens apkUrl through ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK lets checkUpdateInfo start it from a
 * context that is not an activity.
 */
package com.alritor.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 版本更新：用浏览器打开安装包地址
 */
public class UpdateManager {

	// 安装包地址，调用 checkUpdateInfo 前设置
	public static String apkUrl = "";

	private Context context;

	public UpdateManager(Context context) {
		this.context = context;
	}

	public void checkUpdateInfo() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
