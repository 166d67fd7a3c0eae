/*
 * Shows a loading dialog whose message is chosen by an integer code, and keeps it visible for at
 * least waitTime ms. showProgress builds an inner Dialog from R.layout.loading_dialog once, on the
 * UI thread, and reuses it afterwards. hideProgress either dismisses that dialog at once or defers
 * the dismissal through waitHander. showProgressTime, written on each show, links the two calls,
 * and each new show cancels any pending deferred hide.
 */
package com.alritor.mobile.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alritor.mobile.R;

public class WaitingDialog extends Dialog {

	/**
	 * Minimum time in milliseconds the dialog stays visible before hideProgress may close it.
	 */
	private long waitTime = 400;
	
	private TextView mDialog_Meg;
	/**
	 * The methods here show and dismiss only this inner dialog, not the WaitingDialog itself.
	 */
	private Dialog mDialog;

	private LayoutInflater mInflater;
	
	/**
	 * This is 0 before the first show, so an early hideProgress takes the immediate path and does
	 * nothing because mDialog is still null.
	 */
	private long showProgressTime;

	Activity activity;

	public WaitingDialog(Activity activity) {
		// The dialog is cancelable and has no cancel listener.
		super(activity, true, (android.content.DialogInterface.OnCancelListener) null);
		mInflater = LayoutInflater.from(activity);
		this.activity = activity;
	}
	
	public void showProgress(final int type) {
		try {
			// All view work is posted with runOnUiThread, so showProgress may be called from a
			// background thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					//如果Dialog为空，设置Dialog样式
					if (mDialog == null) {
						//将整个Layout转化为View层级
						View view = mInflater.inflate(R.layout.loading_dialog, null);
						mDialog = new Dialog(activity, R.style.dialog);
						mDialog.setCanceledOnTouchOutside(false);
						mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
						mDialog.setContentView(view);
						//处理Dialog背景alpha（透明度）
						Window window = mDialog.getWindow();
						WindowManager.LayoutParams lp = window.getAttributes();
						// Sets the dialog window to 85% opacity.
						lp.alpha = (float)0.85;
						window.setAttributes(lp);
					}
					
					// The back key can cancel the dialog, but touching outside it cannot, because
					// that was disabled when the dialog was created.
					mDialog.setCancelable(true);
					mDialog_Meg = (TextView)mDialog.findViewById(R.id.txt);

					// Codes 1 to 32 each set a message, and codes 17 and 19 give the same text.
					// Any other code leaves the text from the previous call or from the layout.
					if(type==1){
						mDialog_Meg.setText("正全力加载中......");
					} else if(type==2){
						mDialog_Meg.setText("正在绑定手机号，请稍候......");
					} else if(type==3){
						mDialog_Meg.setText("正在签到，请稍候......");
					} else if(type==4){
						mDialog_Meg.setText("正在领取礼物，请稍候......");
					} else if(type==5){
						mDialog_Meg.setText("正在提交信息，请稍候......");
					} else if(type==6){
						mDialog_Meg.setText("正在获取用户信息，请稍候......");
					} else if(type==7){
						mDialog_Meg.setText("正在授权用户信息，请稍候......");
					} else if(type==8){
						mDialog_Meg.setText("正在登录，请稍候......");
					} else if(type==9){
						mDialog_Meg.setText("正在创建订单，请稍候......");
					} else if(type==10){
						mDialog_Meg.setText("正在查询支付结果，请稍候......");
					} else if(type==11){
						mDialog_Meg.setText("正在验证手机号，请稍候......");
					} else if(type==12){
						mDialog_Meg.setText("正在注册，请稍候......");
					} else if(type==13){
						mDialog_Meg.setText("正在添加共享人，请稍候......");
					} else if(type==14){
						mDialog_Meg.setText("正在删除共享人，请稍候......");
					} else if(type==15){
						mDialog_Meg.setText("正在提交数据，请稍候......");
					} else if(type==16){
						mDialog_Meg.setText("正在保存图片，请稍候......");
					} else if(type==17){
						mDialog_Meg.setText("正在修改昵称，请稍候......");
					} else if(type==18){
						mDialog_Meg.setText("正在设置头像，请稍候......");
					} else if(type==19){
						mDialog_Meg.setText("正在修改昵称，请稍候......");
					} else if(type==20){
						mDialog_Meg.setText("正在删除头像，请稍候......");
					} else if(type==21){
						mDialog_Meg.setText("正在上传头像，请稍候......");
					} else if(type==22){
						mDialog_Meg.setText("共享中，请稍候......");
					} else if(type==23){
						mDialog_Meg.setText("取消共享中，请稍候......");
					} else if(type==24){
						mDialog_Meg.setText("加入中，请稍候......");
					} else if(type==25){
						mDialog_Meg.setText("退出中，请稍候......");
					} else if(type==26){
						mDialog_Meg.setText("删除中，请稍候......");
					} else if(type==27){
						mDialog_Meg.setText("开卡中，请稍候......");
					} else if(type==28){
						mDialog_Meg.setText("转出中，请稍候......");
					} else if(type==29){
						mDialog_Meg.setText("正在检查版本，请稍候......");
					} else if(type==30){
						mDialog_Meg.setText("正在验证，请稍候......");
					} else if(type==31){
						mDialog_Meg.setText("正在领取，请稍候......");
					} else if(type==32){
						mDialog_Meg.setText("正在查询，请稍候......");
					}
					// A delayed hide of an earlier show must not close this one.
					waitHander.removeMessages(0);
					mDialog.show();
					
					// The time is recorded when the UI thread actually shows the dialog, not when
					// showProgress was called.
					showProgressTime = System.currentTimeMillis();

				}
			});
		} catch (Exception e) {
		}
	}
	
	public void hideProgress(){
		// Example: a hide 600 ms after the show exceeds the 400 ms threshold and dismisses at
		// once.
		if(System.currentTimeMillis() - showProgressTime > waitTime){
			try {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// 显示时间不足waitTime时延迟关闭
			long delayMillis = waitTime - (System.currentTimeMillis() - showProgressTime);
			waitHander.sendEmptyMessageDelayed(0, delayMillis);
		}

	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs WaitingDialog, so
	 * that thread must have one, or construction throws.
	 */
	public Handler waitHander = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// runOnUiThread keeps the dismissal on the UI thread even when the handler's
				// Looper belongs to another thread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
    
}
