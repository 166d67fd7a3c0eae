/*
 * Shows a full-screen splash page, copies launch parameters from the intent into shared MSystem
 * fields, and after a delay routes the user to login, the main tabs or a link target before
 * finishing itself. initData posts message 1 to waitHander, whose handler calls
 * startActivityAnimationJump unless AppConfig.isTestType is 1 or 2. In those two modes the server
 * buttons become visible, and onClick sets isTestType and jumps at once.
 * startActivityAnimationJump rewrites the AppConfig host fields for the current mode before
 * choosing a target, so the mode must be set before it runs.
 */
package com.alritor.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alritor.mobile.AppConfig;
import com.alritor.mobile.MSystem;
import com.alritor.mobile.R;
import com.alritor.mobile.util.LogUtils;
import com.alritor.mobile.util.SystemPreferences;
import com.umeng.analytics.MobclickAgent;

/**
 * 欢迎页
 *
 */
public class WelcomeActivity extends ParentActivity implements View.OnClickListener{
	String TAG="WelcomeActivity";
	/**
	 * Custom message text from the launch intent; it is passed to MainTabActivity only when
	 * non-empty.
	 */
	private String alert="";
	private String title="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The no-title feature must be requested before setContentView, because window features
		// cannot be changed once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		initViewFromXML();
	}

	@Override
	public void initView() {
		// The server selection buttons show only in test modes 1 and 2; INVISIBLE still keeps
		// their space in the layout.
		if(AppConfig.isTestType==1||AppConfig.isTestType==2){
			findViewById(R.id.select_layout).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.select_layout).setVisibility(View.INVISIBLE);//内侧
		}
		
		ImageView loading_logon=(ImageView)findViewById(R.id.loading_logon);//logo
		ImageView loading_bottomword=(ImageView)findViewById(R.id.loading_bottomword);//文字
		// Sizes come from the inherited deviceWidth and the casts truncate, so a 1080 px width
		// gives a 594x291 logo and a 648x77 bottom text image.
		int layoutParamsWidth=(int) (deviceWidth*0.6);
		loading_logon.setLayoutParams(new LinearLayout.LayoutParams((int) (deviceWidth*0.55),(int) (deviceWidth*0.55*0.49)));
		loading_bottomword.setLayoutParams(new LinearLayout.LayoutParams(layoutParamsWidth,(int) (layoutParamsWidth*0.12)));
		
		ImageView gif1 = (ImageView)findViewById(R.id.gif1);
		// For a 1080 px width the animation view is 812 wide and 864 high, with an 86 px bottom
		// margin.
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams((int) (deviceWidth*0.8*0.94),(int) (deviceWidth*0.8));
    	layoutParams.setMargins(0,0,0,(int) (deviceWidth*0.08));		
		gif1.setLayoutParams(layoutParams);
	}

	@Override
	public void initData() {
		//卡打开app唯一标识通过intent传递
		if (getIntent().hasExtra("cardId")) {
			MSystem.cardNo = getIntent().getStringExtra("cardId");
		} else{
			//卡打开app图标上报配置参数
			Uri uri = getIntent().getData();
			// With no data URI, uri is null and both calls throw, so the catches set link and
			// cardNo to empty.
			try {
				LogUtils.debug("initData", uri.toString());
				MSystem.link = uri.getQueryParameter("link");
			} catch (Exception e) {
				MSystem.link = "";
			}
			try {
				MSystem.cardNo = uri.getQueryParameter("cardId"); 
			} catch (Exception e) {
				MSystem.cardNo = "";
			}
		}
		
		
		if (getIntent().hasExtra("alert")) {
			alert = getIntent().getStringExtra("alert");
		}
		if (getIntent().hasExtra("title")) {
			title = getIntent().getStringExtra("title");
		}
		// getStringExtra and getQueryParameter can return null; this keeps cardNo non-null.
		if(MSystem.cardNo==null){
			MSystem.cardNo="";
		}
		//延时消息
		if (MainTabActivity.mainTabActivity!=null) {
			waitHander.sendEmptyMessageDelayed(1, 500);
		}else {
			waitHander.sendEmptyMessageDelayed(1, 2500);
		}
	}

	/**
	 * 延时消息
	 */
	public Handler waitHander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// In test modes the delayed message does nothing, and the page stays until a
				// server button is pressed.
				if (AppConfig.isTestType==1||AppConfig.isTestType==2) {
					
				}else {
					startActivityAnimationJump();//注释此句可以看见此页面
				}

				break;
			default:
				break;
			}
		}
	};
	

	/**
	 * 系统的返回按钮 监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Removing the pending message stops the delayed jump from opening a screen after the
			// user has left; other keys return false and are not consumed here.
			waitHander.removeMessages(1);
			MSystem.exit(WelcomeActivity.this);
			finish();
			handled = true;
		}
		return handled;
	}


	private String link="";

	/**
	 * 延时跳转
	 */
	private void startActivityAnimationJump() {
		Intent intent;
		// A button can jump before the splash delay ends; its message must not jump again.
		waitHander.removeMessages(1);
		// Mode 1 uses one host for all three roles. Any value other than 1 or 2, including 3 from
		// button3, selects the HTTPS branch.
		if (AppConfig.isTestType==1) {//测试
			AppConfig.hostShare="203.0.113.10";
			AppConfig.hostPay="203.0.113.10";
			AppConfig.host="203.0.113.10";
			AppConfig.mInterface="http://"+AppConfig.host+"/newpad/dlp/";//内侧服务器
		}else if (AppConfig.isTestType==2) {//测试服务器2
			AppConfig.host="203.0.113.20:18082";
			AppConfig.hostPay="ms.wallet.example";
			AppConfig.hostShare="203.0.113.20:18080";
			AppConfig.mInterface="http://"+AppConfig.host+"/newpad/dlp/";//内侧服务器
		}else {//正常--线上
			AppConfig.hostPay="ms.wallet.example";
			AppConfig.host="ms.wallet.example";
			AppConfig.hostShare="m.wallet.example";
			AppConfig.mInterface="https://"+AppConfig.host+"/newpad/dlp/";//HTTPS正式服务器
		}
		// Until the "initCardpackage4.0" preference is true, login data is reset and the login
		// screen is shown, whatever the login state.
		if (!SystemPreferences.getinstance().getBoolean("initCardpackage4.0")) {
			MSystem.initLoginData();
			intent = new Intent(WelcomeActivity.this, LoginActivity.class);	
			startActivity(intent);
		}else{
			if (MSystem.isLogin()) {
				//卡打开app图标上报配置参数
				if (MSystem.link!=null&&!MSystem.link.equals("")&&MainTabActivity.mainTabActivity!=null) {
					if (MSystem.link.equals("recharge")) {
						//账户余额
						startActivity(new Intent(this,AccountBalanceActivity.class));
					}else if (MSystem.link.equals("inviteFriend")) {
						//邀请好友
						startActivity(new Intent(this,InviteFriendsActivity.class));
					}
					MSystem.link="";
				}else {
					intent = new Intent(WelcomeActivity.this, MainTabActivity.class);
					if (alert!=null&&!alert.equals("")) {//自定义消息
						intent.putExtra("alert", alert);
					}
					
					startActivity(intent);
				}
				
			} else {
				intent = new Intent(WelcomeActivity.this, LoginActivity.class);	
				startActivity(intent);
			}
		}
		// finish runs on every path, so the splash page does not stay on the back stack.
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports session pause and resume to the analytics agent.
		MobclickAgent.onPause(this); 
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initListener() {
		//初始化监听器
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.button2).setOnClickListener(this);
		findViewById(R.id.button3).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Each button fixes the mode and then jumps immediately; any other id still jumps with the
		// current mode.
		case R.id.button1://内侧
			AppConfig.isTestType=1;
			break;
		case R.id.button2://测试服务器2
			AppConfig.isTestType=2;
			break;
		case R.id.button3://正式
			AppConfig.isTestType=3;
			break;
		default:
			break;
		}
		startActivityAnimationJump();
	}
}
