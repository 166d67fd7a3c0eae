/*
 * Base for the app's screens: it sets up the window and entry animation, registers each instance
 * on the ScreenManager stack from onCreate until onDestroy, and runs a subclass's view, listener
 * and data setup in a fixed order through initViewFromXML. It also supplies default HTTP action
 * callbacks that hide a lazily created waiting dialog, plus a toast helper, an animated finish and
 * a click-rate limiter that subclasses call from their click handlers.
 */
package com.alritor.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.alritor.mobile.R;
import com.alritor.mobile.ScreenManager;
import com.alritor.mobile.callback.ViewInit;
import com.alritor.mobile.http.HttpActionHandle;
import com.alritor.mobile.view.WaitingDialog;

/**
 * 基本页面
 */

public abstract class ParentActivity extends Activity implements HttpActionHandle,ViewInit {

	private WaitingDialog waitingDialog;//进度条
	/**
	 * Static and filled only while still 0, so the first activity created measures the display and
	 * later ones reuse those values.
	 */
	public static int deviceWidth = 0;//屏幕宽度
	public static int deviceHeight;
	public static String shareString = "";//分享字段
	 
	 
	public long lastClickTime=0;//控制时间间隔
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.overridePendingTransition(R.anim.home_push_leftin,
				R.anim.home_push_leftout);
		ScreenManager.getScreenManager().pushActivity(this); // activity入栈
		if(deviceWidth==0){
			deviceWidth = this.getWindowManager().getDefaultDisplay().getWidth();// 获取屏幕宽度
			deviceHeight = this.getWindowManager().getDefaultDisplay().getHeight();// 获取屏幕高度
		}
	}
	/**
	 * Order matters: views must exist before listeners attach, and data loading comes last so its
	 * callbacks can touch those views.
	 */
	public void initViewFromXML(){
		initView();
		initListener();
		initData();
	}

	@Override
	public void handleActionStart(String actionName, Object object) {

	}

	@Override
	public void handleActionFinish(String actionName, Object object) {
		// Finish, error and success each hide the waiting dialog; subclasses overriding them call
		// super to keep that behaviour.
		hideProgress();
	}

	@Override
	public void handleActionError(String actionName, Object... args) {
		hideProgress();
	}

	@Override
	public void handleActionSuccess(String actionName, Object... args) {
		hideProgress();
	}

	/**
	 * 关闭当前Activity
	 */
	public void finishAnimation(Activity activity) {
		activity.finish();
		this.overridePendingTransition(R.anim.home_push_rightin,
				R.anim.home_push_rightout);
	}
	
	/**
	 * The dialog is created on first use and reused afterwards; type is passed on unchanged.
	 */
	public void showProgress(int type) {
		if (waitingDialog == null) {
			waitingDialog = new WaitingDialog(this);
		}
		waitingDialog.showProgress(type);
	}

	public void hideProgress() {
		if (waitingDialog != null) {
			waitingDialog.hideProgress();
		}
	}
	
	/**
	 * 控制点击时间间隔
	 */
	public Boolean   clickInterval(int time){
		// The first call only records the time. Later, a call within time ms of the last accepted
		// one returns true (ignore) without moving the mark; with 250, accepted at 1000, a call at
		// 1200 is ignored and one at 1300 is accepted and becomes the new mark.
		if(lastClickTime==0){
			lastClickTime=System.currentTimeMillis();
			return false;
		}else{
			long sinceLastClick=System.currentTimeMillis()-lastClickTime;
			if(sinceLastClick<=time){
				return true;
			}else{
				lastClickTime=System.currentTimeMillis();
				return false;
			}
		}
		
	}
	/**
	 * 显示toast
	 */
	public  void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onDestroy() {
		// Removed from the screen stack before the framework teardown runs.
		ScreenManager.getScreenManager().popActivity(this);
		
		super.onDestroy();
	}
}
