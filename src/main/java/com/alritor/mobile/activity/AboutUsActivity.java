/*
 * Shows a fixed about screen whose title bar keeps only the left button, which closes the screen
 * through finishAnimation, as the back key does; the analytics agent is told each time the screen
 * pauses and resumes.
 */
package com.alritor.mobile.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.umeng.analytics.MobclickAgent;

public class AboutUsActivity extends ParentActivity implements
		View.OnClickListener {

	private Button title_iv_left;
	private TextView title_text_center;
	private Button title_iv_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_us);
		initViewFromXML();
	}

	/**
	 * Must run before initListener, which sets a listener on the title_iv_left field assigned
	 * here.
	 */
	public void initView() {
		title_iv_left = (Button) findViewById(R.id.title_iv_left);
		title_text_center = (TextView) findViewById(R.id.title_text_center);
		title_iv_right = (Button) findViewById(R.id.title_iv_right);
		title_text_center.setText("口袋团队");
		title_iv_left.setVisibility(View.VISIBLE);
		title_iv_right.setVisibility(View.GONE);
		title_iv_right.setOnClickListener(this);
	}

	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_left:
			finishAnimation(this);
			break;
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishAnimation(this);
			ret = true;
		} else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	public void initListener() {
		title_iv_left.setOnClickListener(this);
	}
}
