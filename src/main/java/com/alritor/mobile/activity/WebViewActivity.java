/*
 * Loads the page given in the contentUrl extra into a WebView with JavaScript enabled, keeps
 * navigation inside the view, and mirrors load progress in a bar. The title and desc extras label
 * the page and are sent with contentUrl to UmengShare when the share button is pressed. When no
 * contentUrl arrives, the share button is hidden and nothing loads. Back steps through the WebView
 * history before closing the page, and onDestroy releases the WebView.
 */
package com.alritor.mobile.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.umeng.UmengShare;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 发现详情: shows contentUrl in a WebView and shares it. UmengShare tells DiscoverActivity of a
 * successful share only when the sharing activity is this class.
 */
public class WebViewActivity extends ParentActivity implements View.OnClickListener {

	private TextView title_text_center;
	private ProgressBar progressBar;
	private WebView webView;
	/**
	 * Empty defaults keep the title label and the share text from ever being null.
	 */
	private String title = "";
	private String desc = "";
	private String contentUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		initViewFromXML();
	}

	@Override
	public void initView() {
		// Every extra is optional: AllShopActivity starts this page with none.
		if (getIntent().hasExtra("title")) {
			title = getIntent().getStringExtra("title");
		}
		if (getIntent().hasExtra("desc")) {
			desc = getIntent().getStringExtra("desc");
		}
		// This is read without hasExtra, so it is null when the extra is absent; that null hides
		// the share button and skips the load in initData.
		contentUrl = getIntent().getStringExtra("contentUrl");
		title_text_center = (TextView) findViewById(R.id.title_text_center);
		title_text_center.setText(title);
		findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
		// Nothing to share without a page.
		findViewById(R.id.title_iv_right).setVisibility(contentUrl == null ? View.GONE : View.VISIBLE);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes followed links load in this view instead of being handed to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar hides; any lower value shows it again, so a link followed later
				// brings it back.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@Override
	public void initListener() {
		findViewById(R.id.title_iv_left).setOnClickListener(this);
		findViewById(R.id.title_iv_right).setOnClickListener(this);
	}

	@Override
	public void initData() {
		if (contentUrl != null) {
			webView.loadUrl(contentUrl);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_left:
			finishAnimation(this);
			break;
		case R.id.title_iv_right:
			// The share offers only the four listed platforms; title and desc may be empty
			// strings.
			UmengShare.getinstance(this).shareAllPlatform(title, desc, contentUrl, null, this,
					SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back walks the page history first.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finishAnimation(this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Called before super.onDestroy(); the WebView must not be used after this.
		webView.destroy();
		super.onDestroy();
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
}
