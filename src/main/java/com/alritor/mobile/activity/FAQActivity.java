/*
 * Opens a web page inside a WebView, taking the URL and title from the launching intent, with an
 * optional share button in the title bar. initView picks one of two setups. With a "from" extra
 * the page is a help or game page; without it, the page is an item page whose icon is fetched in
 * the background for sharing. Before loading, the session id from MSystem is set as a JSESSIONID
 * cookie for the URL. When the page reaches a URL containing "dlp.pay.result", the decoded "data"
 * query value is returned to the caller as "dataString" with result code 1, and the activity
 * closes.
 */
package com.alritor.mobile.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alritor.mobile.MSystem;
import com.alritor.mobile.R;
import com.alritor.mobile.domain.SIMCardInfo;
import com.alritor.mobile.umeng.UmengShare;
import com.alritor.mobile.util.ImageLoaderUtils;
import com.alritor.mobile.util.Util;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.net.URLDecoder;

public class FAQActivity extends ParentActivity implements View.OnClickListener {

	private TextView title_text_center;
	private ProgressBar progressBar = null;
	private WebView webView;
	private String aboutUs;
	private String aboutTitle;
	private String icon = "";
	/**
	 * Image passed to the share dialog. It is filled only by the icon loader and recycled when the
	 * screen is closed by back or the left button.
	 */
	private Bitmap bitmap;
	private final String TAG = "FAQActivity";
	/**
	 * Holds the decoded payment result. Because the code acts only while this is still empty, the
	 * result is handed off once even though progress callbacks repeat.
	 */
	String data = "";
	private SIMCardInfo siminfo;
	 /**
	  * True only for "from" pages other than the usage instructions, in which case the share
	  * button does nothing.
	  */
	 private Boolean isGame = false;
	String intentTitle = "";
	String cardNo = "";
	String intentContent = "";
	String intentUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.faq);
		initViewFromXML();
	}

	@Override
	protected void onDestroy() {
		try {
			webView.destroy();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Recycling frees the share image's pixel memory before leaving; setting it to null
			// prevents a second recycle.
			if (null != bitmap && !bitmap.isRecycled()) {
				try {
					bitmap.recycle();
					bitmap = null;
				} catch (Exception e) {
				}
			}
			// Closing reports result code 1, with no data, only for the payment page title.
			if (aboutTitle.equals("易宝支付")) {
				setResult(1);
			}
			finishAnimation(FAQActivity.this);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		if (!isGame) {
			UmengShare.getinstance(this).shareAllPlatform(intentTitle, intentContent, intentUrl, bitmap,FAQActivity.this,
				      SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.SINA,SHARE_MEDIA.QQ);
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void initView() {
		aboutUs = getIntent().getStringExtra("aboutUs");
		aboutTitle = getIntent().getStringExtra("aboutTitle");
		// For "from" pages the share title is fixed, and only the "from" value decides the
		// portrait lock and game mode. The share button is set up for every title except the
		// payment one.
		if(getIntent().hasExtra("from")){
			intentTitle = "使用说明";
			intentContent = "哆啦口袋|每次合买都是一种际遇!";
			intentUrl = aboutUs;
			if (!getIntent().getStringExtra("from").equals("使用说明")) {
				 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				 isGame = true;
			}
			if (!aboutTitle.equals("易宝支付")) {
				findViewById(R.id.title_iv_image2).setOnClickListener(this);
				findViewById(R.id.title_iv_image2).setVisibility(View.VISIBLE);
				((Button)findViewById(R.id.title_iv_image2)).setBackgroundResource(R.drawable.btn_share);
			}
		}else{
			 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    	intentTitle = getIntent().getStringExtra("name");
	    	intentContent = "哆啦口袋|每次合买都是一种际遇!";
			intentUrl = aboutUs;
			// A null icon becomes an empty string so the equality check below cannot throw.
			icon = getIntent().getStringExtra("icon");
			if (null == icon) {
				icon = "";
			}
			if (!icon.equals("")) {
				Util.Md5(icon);
			}
			// Loads asynchronously, so bitmap stays null until loading completes and a share
			// tapped earlier goes out without an image.
			ImageLoaderUtils.getinstance(this).getImage(new ImageView(this), icon,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							if (null != loadedImage) {
								bitmap = loadedImage;
							}
						}
					},1);
			findViewById(R.id.title_iv_image2).setOnClickListener(this);
			findViewById(R.id.title_iv_image2).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.title_iv_image2)).setBackgroundResource(R.drawable.btn_share);
		}
		Log.i("intentUrl", "------intentUrl---------" + intentUrl);
		title_text_center = (TextView) findViewById(R.id.title_text_center);
		title_text_center.setText(aboutTitle);
		findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_iv_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != bitmap && !bitmap.isRecycled()) {
							try {
								bitmap.recycle();
								bitmap = null;
							} catch (Exception e) {
							}
						}
						if (aboutTitle.equals("易宝支付")) {
							setResult(1);
						}
						finishAnimation(FAQActivity.this);
					}
				});
		try {
			webView = (WebView) findViewById(R.id.webview);
			progressBar = (ProgressBar) findViewById(R.id.progressBar);
			WebSettings setting = webView.getSettings();
			setting.setBuiltInZoomControls(false);
			setting.setSupportZoom(false);
			setting.setJavaScriptEnabled(true);
			setting.setSupportMultipleWindows(false);
			setting.setLightTouchEnabled(true);
			// 不使用缓存:
			setting.setCacheMode(WebSettings.LOAD_NO_CACHE);

			webView.setBackgroundColor(Color.TRANSPARENT);

			webView.setHorizontalScrollBarEnabled(true);
			webView.setHorizontalScrollbarOverlay(true);
			webView.setVerticalScrollBarEnabled(true);
			webView.setVerticalScrollbarOverlay(true);

			// 设置支持javascript
			webView.getSettings().setJavaScriptEnabled(true);

			// 1024 * 1024 * 8 bytes is 8 MiB.
			setting.setAppCacheMaxSize(1024 * 1024 * 8);

			webView.requestFocus();

			// Downloads are not handled in the WebView; the URL is passed to an ACTION_VIEW intent
			// so another app can open it.
			webView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return super.shouldOverrideUrlLoading(view, url);
				}
			});
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					try {
						view.getProgress();
						// Progress 100 hides the bar; any lower value shows it at that percentage.
						if (newProgress == 100) {
							progressBar.setVisibility(View.GONE);
						} else {
							progressBar.setVisibility(View.VISIBLE);
							progressBar.setProgress(newProgress);
						}
						Log.i("intentUrl", "------getUrl1---------"
								+ view.getUrl());
						// 支付结果页:从 URL 的 data 参数取出结果返回给调用方
						if (view.getUrl().contains("dlp.pay.result")) {
							Log.i("intentUrl", "------getUrl---------"
									+ view.getUrl());
							// Example: a URL ending in "dlp.pay.result?data=a%3D1" splits on
							// "data=" to give "a%3D1", which UTF-8 decoding turns into "a=1". That
							// value is returned as "dataString".
							if (data.equals("")) {
								data = new String(URLDecoder.decode(view
										.getUrl().split("data=")[1], "utf-8"));
								Log.i("intentUrl", "------FAQActivity---------"
										+ data);
								Intent intent = new Intent();
								intent.putExtra("dataString", data);
								setResult(1, intent);
								Log.i("intentUrl", "------putExtra---------"
										+ data);
								finish();
							}
						}

					} catch (Exception e) {
					}
					super.onProgressChanged(view, newProgress);
				}
			});
			// The cookie store is synced before and after setting the session cookie, so the
			// WebView has it for the first request.
			CookieSyncManager cookieSyncManager = CookieSyncManager
					.createInstance(this);
			cookieSyncManager.sync();
			CookieManager cookieManager = CookieManager.getInstance();
			// The cookie is set for intentUrl itself, so the page loads under the app's current
			// session.
			cookieManager.setCookie(intentUrl, "JSESSIONID=" + MSystem.sessionId);
			CookieSyncManager.getInstance().sync();
			webView.loadUrl(intentUrl);
			Log.i("intentUrl", "------intentUrl---all------" + intentUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initListener() {
	}

	@Override
	public void initData() {
	}

}
