/*
 * Keeps one lazily created instance holding a social service controller. On Logout it removes the
 * stored authorization for each of the three platforms in its array. Logout starts one delete call
 * per platform and returns without waiting for them, and the callbacks do nothing.
 */
package com.alritor.mobile.umeng;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * 第三方登录（友盟社会化组件）
 */
public class UmengLogin {

	private static UmengLogin umengLogin;
	private UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.login");

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static UmengLogin getinstance(Activity activity) {
		if (umengLogin == null) {
			umengLogin = new UmengLogin();
		}
		return umengLogin;
	}

	/**
	 * 注销：删除微信、QQ、新浪的授权
	 */
	public void Logout(Activity activity) {
		SHARE_MEDIA[] platforms = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA };
		for (SHARE_MEDIA platform : platforms) {
			controller.deleteOauth(activity, platform, new SocializeListeners.SocializeClientListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onComplete(int status, SocializeEntity entity) {
				}
			});
		}
	}
}
