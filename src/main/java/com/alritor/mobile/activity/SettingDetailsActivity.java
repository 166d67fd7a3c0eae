/*
 * Settings detail screen that wires clicks for password change, about, feedback, store rating,
 * logout and version check. The version check runs through a request provider created on first
 * use, which calls back into this activity. Those callbacks store the result in MSystem.version
 * and post a code to mHander, so the toast or update dialog is shown on the main thread.
 * Confirming logout sends the "com.alritor.kill" broadcast; what happens next depends on its
 * receivers.
 */
package com.alritor.mobile.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alritor.mobile.MSystem;
import com.alritor.mobile.R;
import com.alritor.mobile.callback.DialogOnClick;
import com.alritor.mobile.domain.Version;
import com.alritor.mobile.http.HttpActionHandle;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.util.LogUtils;
import com.alritor.mobile.util.Util;
import com.alritor.mobile.view.GeneralDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * Implements HttpActionHandle so the request provider can report start, success and error back to
 * this activity by action name.
 */
public class SettingDetailsActivity extends ParentActivity implements View.OnClickListener, HttpActionHandle {
	private final String TAG = SettingDetailsActivity.class.getSimpleName();

	private RequestActivityPorvider porvider;

	private final int ERR_NETWORK = 100000;
	/**
	 * Codes for mHander's switch; the version check uses the literal codes 10 and 11 instead.
	 */
	private final int ERR_PROMPT = 0;
	private final int ERR_PROMPT_TOAST = 1;
	private final int START_SUCCESS = 3;

	private TelephonyManager mTelephonyManager;
	
	private String memberFrom;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_details);
		initViewFromXML();
	}

	@Override
	public void initView() {
		findViewById(R.id.setting_ps).setOnClickListener(this);// 密码
		findViewById(R.id.about_us).setOnClickListener(this);// 关于我们
		findViewById(R.id.linearLayout_ac).setOnClickListener(this);// 意见反馈
		findViewById(R.id.btn_quit).setOnClickListener(this);// 退出
		findViewById(R.id.check_version).setOnClickListener(this);// 检查更新
		findViewById(R.id.rating_view).setOnClickListener(this);// 给个评价
		findViewById(R.id.title_iv_left).setOnClickListener(this);
		findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_text_center)).setText("设置");
	}

	@Override
	public void initListener() {

	}

	@Override
	public void initData() {

	}

	/**
	 * Shows progress, then reuses one provider across taps; the action name "requestCheckVersion"
	 * must match the string tested in handleActionSuccess and handleActionError, or the result is
	 * ignored.
	 */
	private void checkVersion() {
		showProgress(29);
		if (porvider == null) {
			porvider = new RequestActivityPorvider(this, this);
		}
		porvider.requestCheckVersion("requestCheckVersion");
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		try {
			// When clickInterval(250) returns true the tap is dropped, so a fast double tap does
			// not run an action twice.
			if (clickInterval(250)) {
				return;
			}
			switch (v.getId()) {
			case R.id.title_iv_left:
				finishAnimation(this);
				break;
			case R.id.layout2:// 客服热线
				Util.call("010-12345678");
				break;
			case R.id.setting_ps:// 修改密码
				startActivity(new Intent(SettingDetailsActivity.this, ChangePasswordActivity.class));
				break;
			case R.id.check_version:// 检查更新
				checkVersion();
				break;
			case R.id.rating_view:// 给个好评
				// The market scheme with this app's package name opens its store listing; if no
				// app handles the URI, startActivity throws and the outer catch swallows it.
				Uri uri = Uri.parse("market://details?id="+this.getPackageName());
				Intent intent=new Intent(Intent.ACTION_VIEW,uri);
				startActivity(intent);
				break;
			case R.id.about_us:// 关于我们
				startActivity(new Intent(SettingDetailsActivity.this, SettingAboutActivity.class));
				break;
			case R.id.linearLayout_ac:
				startActivity(new Intent(SettingDetailsActivity.this, FeedbackActivity.class));
				break;
			case R.id.btn_quit:
				// The callback gets the id of the pressed button: only btn_ok sends the broadcast,
				// and the dialog is dismissed either way.
				new GeneralDialog(this, "退出", "哆主，确定要退出账号吗？", new DialogOnClick() {
					@Override
					public void onClickListener(int id, Dialog mDialog) {
						if (id == R.id.btn_ok) {
							sendBroadcast(new Intent("com.alritor.kill"));
							mDialog.dismiss();
						} else {
							mDialog.dismiss();
						}
					}
				}, "取消", "退出");
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed and closes the screen through finishAnimation instead of the default
		// finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishAnimation(this);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views even when posted from network callbacks.
	 */
	public Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ERR_PROMPT:
				startActivity(new Intent(SettingDetailsActivity.this,MainTabActivity.class));
				finish();
				break;
			case ERR_PROMPT_TOAST:
				showToast("授权信息已过期,请重新登录!");
				break;
			case START_SUCCESS:// 激活
				Intent intent = new Intent(SettingDetailsActivity.this,RegisteredActivity.class);
				intent.putExtra("memberFrom", memberFrom);
				
				startActivity(intent);
				finish();
				break;
			case 10:// 检查版本
				// An empty message string is read as "already up to date"; any other text opens
				// the update dialog, which reads the same global version.
				if (MSystem.version.getMessage().equals("")) {
					showToast("已经是最新版本!");
				} else {
					new GeneralDialog(SettingDetailsActivity.this).showUpdateDialog();
				}
				break;
			case 11:// 检查更新错误
				showToast("检查更新失败，请重试!");
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Logs total, max and free heap on every resume.
		LogUtils.debug("freeStart", "已用内存"+Runtime.getRuntime().totalMemory()+
				                   "--最大内存"+Runtime.getRuntime().maxMemory()+
				                 "--可用内存"+Runtime.getRuntime().freeMemory()+"------开始-------");
	}

	@Override
	public void handleActionStart(final String actionName, Object object) {

	}

	@Override
	public void handleActionFinish(String actionName, Object object) {

	}

	@Override
	public void handleActionError(final String actionName, Object... object) {
		super.handleActionError(actionName,object);
		// Only a failed version check is mapped, to code 11; errors for other actions get just the
		// parent's handling.
		if (actionName.equals("requestCheckVersion")) {// 检查版本
			mHander.sendEmptyMessage(11);
		} 
	}

	@Override
	public void handleActionSuccess(final String actionName, Object... object) {
		super.handleActionSuccess(actionName,object);
		if (actionName.equals("requestCheckVersion")) {// 检查版本
			// The Version must be stored before code 10 is posted, because the handler reads
			// MSystem.version rather than the message.
			MSystem.version = (Version) object[0];
			mHander.sendEmptyMessage(10);
		} 
	}
}
