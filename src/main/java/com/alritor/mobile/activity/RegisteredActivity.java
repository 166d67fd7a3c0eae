/*
 * Binds a phone number for a new member in two steps. nextView requests an SMS code for the typed
 * phone, and btn_next sends the phone, the code and memberFrom to register. Both replies come back
 * through handleActionSuccess or handleActionError and are told apart by action name. A successful
 * registration opens MainTabActivity and closes this page; either failure shows the reply's
 * message in a dialog.
 */
package com.alritor.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.ScreenManager;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.view.GeneralDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册: a new member binds a phone number with an SMS code. memberFrom (WEIXIN, QQ or WEIBO) is
 * the sign-in source passed on by LoginActivity or SettingDetailsActivity.
 */
public class RegisteredActivity extends ParentActivity implements View.OnClickListener {

	private final String ACTION_CODE = "requestCode";
	private final String ACTION_REGISTERED = "requestRegistered";
	private TextView title_text_center;
	private EditText phone_et, code_et;
	/**
	 * Stays empty when the extra is missing, and is then sent empty with the registration.
	 */
	private String memberFrom = "";
	private RequestActivityPorvider porvider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registered);
		initViewFromXML();
	}

	@Override
	public void initView() {
		title_text_center = (TextView) findViewById(R.id.title_text_center);
		title_text_center.setText("绑定手机号");
		findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
		phone_et = (EditText) findViewById(R.id.phone);
		code_et = (EditText) findViewById(R.id.code);
		if (getIntent().hasExtra("memberFrom")) {
			memberFrom = getIntent().getStringExtra("memberFrom");
		}
	}

	@Override
	public void initListener() {
		findViewById(R.id.title_iv_left).setOnClickListener(this);
		findViewById(R.id.nextView).setOnClickListener(this);// 获取验证码
		findViewById(R.id.btn_next).setOnClickListener(this);// 注册
	}

	@Override
	public void initData() {
		porvider = new RequestActivityPorvider(this, this);
	}

	@Override
	public void onClick(View v) {
		if (clickInterval(250)) {
			return;
		}
		// The phone is read and trimmed on every click, before the tapped button is known; the
		// back button does not use it.
		String phone = phone_et.getText().toString().trim();
		switch (v.getId()) {
		case R.id.title_iv_left:
			finishAnimation(this);
			break;
		case R.id.nextView:
			if (phone.equals("")) {
				showToast("请输入手机号");
				return;
			}
			showProgress(11);
			porvider.requestCode(ACTION_CODE, phone);
			break;
		case R.id.btn_next:
			String code = code_et.getText().toString().trim();
			// Phone is checked before code, so if both are empty only the phone prompt appears.
			if (phone.equals("")) {
				showToast("请输入手机号");
				return;
			}
			if (code.equals("")) {
				showToast("请输入验证码");
				return;
			}
			showProgress(12);
			porvider.requestRegistered(ACTION_REGISTERED, phone, code, memberFrom);
			break;
		}
	}

	@Override
	public void handleActionSuccess(String actionName, Object... args) {
		super.handleActionSuccess(actionName, args);
		if (ACTION_CODE.equals(actionName)) {
			showToast("验证码已发送,请注意查收");
		} else if (ACTION_REGISTERED.equals(actionName)) {
			// Calling finish() takes this page away, so leaving the main tab does not come back to
			// registration.
			startActivity(new Intent(this, MainTabActivity.class));
			finish();
		}
	}

	@Override
	public void handleActionError(String actionName, Object... args) {
		// This dialog is the same for a failed code request and a failed registration.
		super.handleActionError(actionName, args);
		// args[1] is the message shown in the dialog.
		new GeneralDialog(ScreenManager.getScreenManager().currentActivity(), null, args[1].toString());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishAnimation(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
