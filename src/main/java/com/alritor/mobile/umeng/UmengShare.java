/*
 * Shares a title, text, link and image through the Umeng social SDK. sharePlatform posts straight
 * to one chosen platform, and shareAllPlatform opens the SDK's share panel for the platforms the
 * caller lists. getinstance keeps one lazily created instance in a static field and rebinds it to
 * each calling activity. Both methods fetch the "com.umeng.share" service again and register
 * platform handlers. They build content for each platform, using the given bitmap or the app icon
 * when it is null, and attach that content to the controller. Then they post or open the panel
 * with a listener that shows a "starting, please wait" toast.
 */
package com.alritor.mobile.umeng;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.alritor.mobile.R;
import com.alritor.mobile.activity.WebViewActivity;
import com.alritor.mobile.util.ImageLoaderUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class UmengShare {
	/**
	 * The activity sharePlatform uses for images, handlers, posting and toasts. Every getinstance
	 * call replaces it.
	 */
	private Activity activity;
	private static UmengShare umengShare;
	/**
	 * Fetched again at the start of both share methods, so the value set in the constructor is
	 * always replaced before use.
	 */
	UMSocialService mController;
	/**
	 * Codes 0 to 3 each select a case in sharePlatform. Any value without a case leaves the
	 * platform null, so nothing is posted.
	 */
	public static final int UMENGSHARE_WEIXIN=0;
	public static final int UMENGSHARE_WEIXINCIRCLE=1;
	public static final int UMENGSHARE_SINA=2;
	public static final int UMENGSHARE_MESSAGE=3;
	public static final int UMENGSHARE_QQ=4;

	/**
	 * Later calls return the first instance with the activity passed in, so toasts, images and
	 * posts use the calling screen.
	 */
	public static UmengShare getinstance(Activity myactivity) {

		if (umengShare == null) {
			// The second null check inside the lock means two threads arriving together create
			// only one instance.
			synchronized (ImageLoaderUtils.class) {
				if (umengShare == null) {
					umengShare = new UmengShare(myactivity);
				}
			}
		}
		umengShare.activity = myactivity;
		return umengShare;
	}

	/**
	 * Calling this directly gives an instance that is separate from the one getinstance keeps.
	 */
	public UmengShare(Activity myactivity) {
		activity = myactivity;
		mController = UMServiceFactory
				.getUMSocialService("com.umeng.share");
	}

	/**
	 * The image for the current sharePlatform call, rebuilt on every call.
	 */
	UMImage umimage;
	public  void sharePlatform(int platformType,String sharetitle,String shareContent, 
			String shareUrl,String mydesc,Bitmap bitmap) {
		mController = UMServiceFactory
				.getUMSocialService("com.umeng.share");
		// A null bitmap falls back to the R.drawable.icon resource, so every platform case always
		// has an image.
		if (bitmap==null) {
			umimage = new UMImage(activity,
					R.drawable.icon);
		}else  {
			umimage = new UMImage(activity,
					bitmap);
		}
		SHARE_MEDIA platform=null;
		switch (platformType) {
		case UMENGSHARE_WEIXIN:
			 // The WeChat handler is registered on every call, before the content is attached.
			 // This path sends title, link, text and image.
			 UMWXHandler wxHandler = new UMWXHandler(activity, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
			 wxHandler.addToSocialSDK();
			 platform=SHARE_MEDIA.WEIXIN;
			 WeiXinShareContent weiXinShareContent=new WeiXinShareContent();
			 weiXinShareContent.setTitle(sharetitle);
			 weiXinShareContent.setTargetUrl(shareUrl);
			 weiXinShareContent.setShareContent(shareContent);
			 weiXinShareContent.setShareMedia(umimage);
			 mController.setShareMedia(weiXinShareContent);
			break;
		case UMENGSHARE_WEIXINCIRCLE:
			UMWXHandler wxCircleHandler = new UMWXHandler(activity, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();         
			 platform=SHARE_MEDIA.WEIXIN_CIRCLE;
			 CircleShareContent circleShareContent = new CircleShareContent();
			 // Only the circle title includes mydesc. For example, "News" and " today" give "News
			 // today".
			 circleShareContent.setTitle(sharetitle+mydesc);
			 circleShareContent.setShareContent(shareContent);
			 circleShareContent.setShareMedia(umimage);
			 circleShareContent.setTargetUrl(shareUrl);
			 mController.setShareMedia(circleShareContent);
			break;
		case UMENGSHARE_SINA:
			platform=SHARE_MEDIA.SINA;
			SinaShareContent sinaShareContent= new SinaShareContent();
			sinaShareContent.setShareContent(shareContent+shareUrl);
			sinaShareContent.setShareMedia(umimage);
			sinaShareContent.setTitle(sharetitle);
			sinaShareContent.setTargetUrl(shareUrl);
			// The controller also gets the same text and the app icon as its default content,
			// while the Sina content object carries umimage.
			mController.setShareContent(shareContent+shareUrl);
			mController.setShareImage(new UMImage(activity,
					R.drawable.icon));
			mController.setShareMedia(sinaShareContent);
			break;
		case UMENGSHARE_MESSAGE:
			// SMS carries only the text with the link appended, with no title or image.
			platform=SHARE_MEDIA.SMS;
			SmsHandler smsHandler = new SmsHandler();
			smsHandler.addToSocialSDK();
			SmsShareContent smsShareContent = new SmsShareContent();
			smsShareContent.setShareContent(shareContent+shareUrl);
			mController.setShareMedia(smsShareContent);
			break;

		default:
			break;
		}
		// The post is made only when a case has chosen a platform. Completion is ignored, so
		// success and failure are handled alike.
		if (platform!=null) {
			mController.postShare(activity, platform,
					new SocializeListeners.SnsPostListener() {

						@Override
						public void onStart() {
							Toast.makeText(activity, "正在启动,请稍候", Toast.LENGTH_LONG)
									.show();

						}

						@Override
						public void onComplete(
								SHARE_MEDIA arg0, int arg1,
								SocializeEntity arg2) {

						}
					});
		}
	}
	  //分享实现代码
	  public void shareAllPlatform(final String sharTitle, final String sharContent, final String ShareUrl,
			  Bitmap bitmap, final Activity activity, final SHARE_MEDIA... platforms) {    
		  // The activity parameter shadows the field, so this method works on the caller's
		  // activity, not the one stored by getinstance.
		  mController = UMServiceFactory
					.getUMSocialService("com.umeng.share");
	    try {
	      //设置分享的平台
	      mController.getConfig().setPlatforms(platforms);
	      
	      //设置QQ
	      UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
			// The QQ, WeChat, circle and SMS handlers are all registered whichever platforms are
			// passed.
			qqSsoHandler.addToSocialSDK();
	      
	      //设置微信和朋友圈
	      UMWXHandler wxHandler = new UMWXHandler(activity, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
	    				wxHandler.addToSocialSDK();
	      UMWXHandler wxCircleHandler = new UMWXHandler(activity, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
		      wxCircleHandler.setToCircle(true);
		      wxCircleHandler.addToSocialSDK();         
	      
	      SinaShareContent sinaShareContent=new SinaShareContent();
	      // Sina and SMS get the text with the link appended, while WeChat, circle and QQ get the
	      // bare text and set the link as the target URL.
	      sinaShareContent.setShareContent(sharContent+ShareUrl);
	      
	      CircleShareContent circleShareContent = new CircleShareContent();
	      circleShareContent.setShareContent(sharContent);

	      WeiXinShareContent weiXinShareContent=new WeiXinShareContent();
	      weiXinShareContent.setShareContent(sharContent);


	      //设置短信
	      SmsHandler smsHandler = new SmsHandler();
	      smsHandler.addToSocialSDK();
	      
	    
	      SmsShareContent smsShareContent = new SmsShareContent();
	      smsShareContent.setShareContent(sharContent+ShareUrl);
	  
	      
	      
	      
			//设置QQ平台分享的内容
			QQShareContent qqShareContent = new QQShareContent();
			qqShareContent.setShareContent(sharContent);

	      // Each content object gets its own UMImage, made from the bitmap or, when it is null,
	      // from the app icon.
	      if (bitmap!=null) {
				qqShareContent.setShareMedia(new UMImage(activity, bitmap));
				circleShareContent.setShareMedia(new UMImage(activity,
						bitmap));
				sinaShareContent.setShareMedia(new UMImage(activity,
						bitmap));
				weiXinShareContent.setShareMedia(new UMImage(activity,
						bitmap));
			}else {
				qqShareContent.setShareMedia(new UMImage(activity, R.drawable.icon));
				weiXinShareContent.setShareMedia(new UMImage(activity, R.drawable.icon));
				circleShareContent.setShareMedia(new UMImage(activity, R.drawable.icon));
				sinaShareContent.setShareMedia(new UMImage(activity, R.drawable.icon));
			}
	      circleShareContent.setTitle(sharTitle);
	      weiXinShareContent.setTitle(sharTitle);
	      sinaShareContent.setTitle(sharTitle);
	      qqShareContent.setTitle(sharTitle);
	      sinaShareContent.setTargetUrl(ShareUrl);
	      qqShareContent.setTargetUrl(ShareUrl);
	      weiXinShareContent.setTargetUrl(ShareUrl);
	      circleShareContent.setTargetUrl(ShareUrl);
			
			
	      // The Sina, QQ, WeChat and circle content objects are attached one by one. The default
	      // text, content plus link, is set last.
	      mController.setShareMedia(sinaShareContent);
	      mController.setShareMedia(qqShareContent);
	      mController.setShareMedia(weiXinShareContent);
	      mController.setShareMedia(circleShareContent);
	      mController.setShareContent(sharContent+ShareUrl);
	      mController.openShare(activity,
	          new SocializeListeners.SnsPostListener() {

	            @Override
	            public void onStart() {
	              Toast.makeText(activity, "正在启动,请稍候", Toast.LENGTH_LONG).show();
	            }

	            @Override
	            public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
	              // The broadcast is sent only on status 200 and only when the caller's class is
	              // exactly WebViewActivity. Because getClass().equals is used, subclasses do not
	              // match.
	              if(stCode == 200){
	            	  if (activity.getClass().equals(WebViewActivity.class)) {
	            		  activity.sendBroadcast(new Intent(
	            				  "com.alritor.discover_datachange"));
					}
	              }
	            }
	          });
	    } catch (Exception e) {
	      // Any exception during setup is printed and swallowed, so the panel is simply not shown.
	      e.printStackTrace();
	    }
	  }
}
