// Stand-in for the Umeng social SDK's UMSocialService. Sign-in and sharing are services that are not
// rebuilt: doOauthVerify answers at once with a Bundle holding "uid" and "access_token", read from the
// system properties stub.oauth.uid.<platform> and stub.oauth.token.<platform> (platform in lower case:
// weixin, qq, sina; defaults "<platform>-user-1" and "<platform>-token-1"; an empty token leaves
// "access_token" out, as a platform that hands no token does). Sharing answers onStart then
// onComplete(platform, 200, entity); deleteOauth answers onComplete(200, entity). No network.
package com.umeng.socialize.controller;

import java.util.Locale;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	private final SocializeEntity entity = new SocializeEntity();

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(BaseShareContent content) {
	}

	public void setShareContent(String content) {
	}

	public void setShareImage(UMImage image) {
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMAuthListener listener) {
		String name = platform.name().toLowerCase(Locale.US);
		Bundle value = new Bundle();
		value.putString("uid", System.getProperty("stub.oauth.uid." + name, name + "-user-1"));
		String token = System.getProperty("stub.oauth.token." + name, name + "-token-1");
		if (token.length() > 0)
			value.putString("access_token", token);
		listener.onStart(platform);
		listener.onComplete(value, platform);
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform,
			SocializeListeners.SocializeClientListener listener) {
		if (listener != null) {
			listener.onStart();
			listener.onComplete(200, entity);
		}
	}

	public void postShare(Context context, SHARE_MEDIA platform,
			SocializeListeners.SnsPostListener listener) {
		if (listener != null) {
			listener.onStart();
			listener.onComplete(platform, 200, entity);
		}
	}

	/** Shares to the first platform set with getConfig().setPlatforms (WEIXIN if none). */
	public void openShare(Activity activity, SocializeListeners.SnsPostListener listener) {
		SHARE_MEDIA[] platforms = config.getPlatforms();
		postShare(activity, platforms.length > 0 ? platforms[0] : SHARE_MEDIA.WEIXIN, listener);
	}

	public void openShare(Activity activity, boolean fromSdk) {
	}
}
