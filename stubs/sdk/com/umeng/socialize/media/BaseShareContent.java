// Stand-in for the Umeng social SDK's BaseShareContent: common base of the share contents. Nothing is
// sent anywhere, so the setters keep nothing.
package com.umeng.socialize.media;

public abstract class BaseShareContent {

	public void setTitle(String title) {
	}

	public void setTargetUrl(String targetUrl) {
	}

	public void setShareContent(String shareContent) {
	}

	public void setShareMedia(UMImage shareMedia) {
	}
}
