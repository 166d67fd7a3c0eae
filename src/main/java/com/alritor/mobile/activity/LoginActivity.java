/*
 * Signs a user in through a WeChat, QQ or Sina Weibo account beneath a three-page welcome gallery.
 * A button press calls authorize, which logs out any previous session, registers the platform's
 * SSO handler and starts OAuth on the shared controller; onActivityResult forwards SSO results
 * back to that controller. A bundle with a uid and token leads to login, which sends the request
 * through the provider. Its success and error callbacks post codes to mHander, which hides
 * progress and then opens the main tabs or the registration screen, or shows a toast or a retry
 * dialog. memberFrom carries the chosen platform throughout.
 */
package com.alritor.mobile.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritor.mobile.MSystem;
import com.alritor.mobile.R;
import com.alritor.mobile.adapter.IntroAdapter;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.umeng.UmengLogin;
import com.alritor.mobile.util.LogUtils;
import com.alritor.mobile.util.SystemPreferences;
import com.alritor.mobile.view.GeneralDialog;
import com.alritor.mobile.view.ImageAdsGallery;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends ParentActivity implements View.OnClickListener,
AdapterView.OnItemSelectedListener {
	
	private final String TAG = "LoginActivity";
	
	/**
	 * Single social controller for the login descriptor; the Weibo SSO handler set on its config
	 * in authorize is found again by request code in onActivityResult.
	 */
	private UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.login");

	private RequestActivityPorvider porvider;
	
	/**
	 * Platform code chosen by the last button press ("WEIXIN", "QQ" or "WEIBO"); reused when the
	 * error dialog retries, saved once the server accepts the login and passed on to registration.
	 */
	private String memberFrom;
	
	private ImageAdsGallery bootPageGallery;
	
    /**
     * Page indicator views in gallery order; index i is highlighted when gallery position i is
     * selected.
     */
    private List<View> imageViewList = new ArrayList<View>();
    
    private TelephonyManager mTelephonyManager;

	/**
	 * Message codes for mHander; the handler also reacts to the bare codes 10 and 11, which are
	 * posted for the requestConsult action.
	 */
	private final int ERR_NETWORK=100000;
	private final int OPEN_MAIN_TAB=0;
	private final int ERR_PROMPT_TOAST=1;
   
	private final int OPEN_REGISTER=3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initViewFromXML();
	}
	
	@Override
	public void initView() {
		// The order here must match the three welcome drawables given to IntroAdapter so that
		// indicator i tracks page i.
		imageViewList.add( (View)findViewById(R.id.originone_lv));
		imageViewList.add( (View)findViewById(R.id.origintwo_lv));
		imageViewList.add( (View)findViewById(R.id.originthree_lv));
		
		Button  button_qq = (Button) findViewById(R.id.button_qq);
		Button  button_sina = (Button) findViewById(R.id.button_sina);
		Button  button_weixin = (Button) findViewById(R.id.button_weixin);
		 button_weixin.setOnClickListener(this);
		 button_qq.setOnClickListener(this);
	     button_sina.setOnClickListener(this);
		
		
		// Button sizes scale with screen width at a fixed aspect; for a 1080 px wide screen, width
		// is 237 (237.6 truncated), height 305 (237 × 1.287 truncated) and left margin 95 (1080 ×
		// 0.34 × 0.26 = 95.47).
		int minWidth = (int) (deviceWidth * 0.22);
		int minHeight = (int) (minWidth * 1.287);
		int leftMargin = (int) (deviceWidth * 0.34*0.26);

		LinearLayout.LayoutParams button_qq_layoutParams = new LinearLayout.LayoutParams(minWidth, minHeight);
		button_qq_layoutParams.setMargins(leftMargin, 0, 0, 0);
		button_qq.setLayoutParams(button_qq_layoutParams);
		
		
		LinearLayout.LayoutParams button_sina_layoutParams = new LinearLayout.LayoutParams(minWidth, minHeight);
		button_sina_layoutParams.setMargins(leftMargin, 0, 0, 0);
		button_sina.setLayoutParams(button_sina_layoutParams);
		
		
		LinearLayout.LayoutParams button_w_layoutParams = new LinearLayout.LayoutParams(minWidth, minHeight);
		button_w_layoutParams.setMargins(leftMargin, 0, 0, 0);
		button_weixin.setLayoutParams(button_w_layoutParams);

		// The gallery reports page changes to onItemSelected, which moves the indicator highlight.
		bootPageGallery = (ImageAdsGallery) findViewById(R.id.bootPageGallery);
		IntroAdapter introAdapter = new IntroAdapter(this, deviceWidth,
				deviceHeight,
				null,
				new int[]{R.drawable.welcom1,R.drawable.welcom2,R.drawable.welcom3});
		bootPageGallery.setAdapter(introAdapter);
		bootPageGallery.setOnItemSelectedListener(this);
		

	}

	public void initListener() {

	}

	public void initData() {
		 // Built with this activity passed twice; login calls it, so it must be set before any
		 // authorization completes.
		 porvider = new RequestActivityPorvider(this, this);
	}

	public void onClick(View view) {
		// Each platform button passes the code that authorize branches on; the left title icon
		// exits the app the same way Back does.
		switch (view.getId()) {
		case R.id.title_iv_left:
			MSystem.exit(LoginActivity.this);
			finishAnimation(this);
			break;
		case R.id.button_weixin:
			authorize("WEIXIN");
			break;
		case R.id.button_qq:
			authorize("QQ");
			break;
		case R.id.button_sina:
			authorize("WEIBO");
			break;
		default:
			break;
		}
	}
	
	private void authorize(String clikeSource){
		LogUtils.debug(TAG, "SocializeConstants.SDK_VERSION=4.1.0140902");
		// The previous social session is logged out and MSystem login data reset before a new
		// attempt starts.
		clearLoginCache();

		showProgress(7);
		memberFrom =clikeSource;
		
		SHARE_MEDIA source = null;
		// Any code other than "WEIBO" or "QQ" falls through to WeChat; Weibo installs its SSO
		// handler on the controller config, while QQ and WeChat register their handlers with the
		// SDK themselves.
		if(clikeSource.equals("WEIBO")){
			controller.getConfig().setSsoHandler(new SinaSsoHandler());
			source = SHARE_MEDIA.SINA;
		}else if(clikeSource.equals("QQ")){
			source = SHARE_MEDIA.QQ;
			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
			qqSsoHandler.addToSocialSDK();
		}else{
			source = SHARE_MEDIA.WEIXIN;
			UMWXHandler wxHandler = new UMWXHandler(this,"YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
			wxHandler.addToSocialSDK();
		}
		
		// Error and cancel only hide the progress indicator; onStart does nothing because the
		// indicator is already showing.
		controller.doOauthVerify(this, source, new SocializeListeners.UMAuthListener() {

			 @Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				hideProgress();
			}

			 @Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				 LogUtils.debug("onComplete", "--onComplete--");
				 LogUtils.debug("onComplete", "---------initView-------"+(value != null ? value.keySet() : null));
				String uid;
				// A missing bundle or an empty uid is treated as a failed authorization: progress
				// is hidden and login data cleared, with no toast.
				if (value != null && !TextUtils.isEmpty(uid = value.getString("uid"))) {
					// Platforms returning access_token use it as the token; otherwise the bundle's
					// access_secret becomes the token.
					if (value.containsKey("access_token")) {
						String access_token = value.getString("access_token");
						MSystem.authToken= access_token;
					} else {
						String access_secret = value.getString("access_secret");
						String access_key = value.getString("access_key");
						MSystem.authToken= access_secret;
					}
					MSystem.userId = uid;
					// The uid and token are saved to preferences before the non-empty check below;
					// the toast path hides the progress and clears them again.
					SystemPreferences.getinstance().save(SystemPreferences.USERID, MSystem.userId);
					SystemPreferences.getinstance().save(SystemPreferences.AUTHTOKEN, MSystem.authToken);
					LogUtils.debug("onComplete", "---------initView-----"
							+"MSystem.userId --"+MSystem.userId+
							"--MSystem.phone-"+MSystem.phone+"-----");
					
					// A bundle with neither access_token nor access_secret leaves the token null.
					if(!MSystem.userId.equals("") && !TextUtils.isEmpty(MSystem.authToken)){
						login();
					}else{
						showToast("授登录权失败,请重新登录!");
						hideProgress();
						clearLoginCache();
					}
					
				} else {
					
					hideProgress();
					clearLoginCache();
				}
			}
			@Override
			public void onCancel(SHARE_MEDIA platform){
				hideProgress();
			}

			 @Override
			public void onStart(SHARE_MEDIA platform) {
				 
			}
		});
	};
	
	/**
	 * Logs out of the social SDK session and resets MSystem's login data; called before each
	 * attempt and after each failed one.
	 */
	private void clearLoginCache() {
		UmengLogin.getinstance(this).Logout(this);
		MSystem.initLoginData();

	}

	
	/** 执行登录 */
	private void login() {
		// Swaps the authorization progress indicator for the login one; the request is named
		// "requestLogin", so its results take the non-requestConsult branches of the callbacks.
		hideProgress();
		showProgress(8);
		porvider.requestLogin("requestLogin",memberFrom);
	}

	@Override
	public void handleActionError(String actionName, Object... params) {
		super.handleActionError(actionName, params);
		// params must hold an error code and a message, since both are dereferenced. Example: code
		// "702" or "1" gives the expiry toast, while any other code, such as "500", shows the
		// retry dialog with the message.
		String ecode = params[0].toString();
		String emsg = params[1].toString();
		if("requestConsult".equals(actionName)){
			mHander.sendEmptyMessage(11);
		}else{
			if (ecode.equals("702")||ecode.equals("1")) {
				mHander.sendEmptyMessage(ERR_PROMPT_TOAST);
			} else {
				mHander.obtainMessage(ERR_NETWORK, emsg).sendToTarget();
			}
		}
	}

	@Override
	public void handleActionSuccess(String actionName, Object... params) {
		super.handleActionSuccess(actionName, params);
		// For a login, params[0] is the string "true" when the account still needs registering;
		// memberFrom is saved as the login source before either screen opens.
		if("requestConsult".equals(actionName)){
			mHander.sendEmptyMessage(10);
		}else{
			String ifregister = (String) params[0];
			LogUtils.debug(TAG, "保存-memberFrom-"+memberFrom);
			SystemPreferences.getinstance().save(SystemPreferences.SOURCE, memberFrom);
			if(ifregister.equals("true")){
				mHander.sendEmptyMessage(OPEN_REGISTER);
			}else{
				mHander.sendEmptyMessage(OPEN_MAIN_TAB);
			}
		}
	}

	/**
	 * Created on the thread that builds the activity, so provider callbacks can post from any
	 * thread; every message hides the progress indicator before it is handled.
	 */
	public Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			switch (msg.what) {
			case OPEN_MAIN_TAB:
				Intent intent = new Intent(LoginActivity.this,MainTabActivity.class);
				startActivity(intent);
				// finish removes the login screen so that Back from the main tabs does not return
				// here.
				finish();
				break;
			case ERR_PROMPT_TOAST:
				showToast("授权信息已过期,请重新登录!");
				break;
			case ERR_NETWORK:
				summonDialog(msg);// 跳转到弹出登录失败对话框
				break;
			case OPEN_REGISTER:
				Intent intent1 = new Intent(LoginActivity.this,RegisteredActivity.class);
				intent1.putExtra("memberFrom", memberFrom);
				startActivity(intent1);
				finish();
				break;
			case 10:
				// Code 10 follows a successful requestConsult: an empty version message means no
				// update, and anything else opens the update dialog.
				if(MSystem.version.getMessage().equals("")){
					showToast("已经是最新版本!");
				}else{
					GeneralDialog generalDialog = new GeneralDialog(LoginActivity.this);
					generalDialog.showUpdateDialog();
				}
				break;
			case 11:
				showToast("已经是最新版本!");
				break;
			default:
				break;
			}
		}
	};

    /** 弹出提示对话框
     * 对话框窗口及行为控制
     * @param msg
     */
	protected void summonDialog(Message msg) {
		// The dialog is shown before its window content is replaced, because the custom
		// dialog_content layout is set on the live window.
		final AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_content);
		TextView tv_title= (TextView)window.findViewById(R.id.tv_title);
		final TextView tv_content = (TextView)window.findViewById(R.id.tv_content);
		tv_title.setText("温馨提示");

		// msg.obj is the error message text posted by handleActionError.
		tv_content.setText(msg.obj.toString());
		
		final Button ok = (Button) window.findViewById(R.id.btn_ok);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				alertDialog.dismiss();
				// Retrying sends the login request again with the same memberFrom, without going
				// through authorization again.
				login();
			}
		});
		
		final Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back exits the application instead of returning to a previous screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MSystem.exit(LoginActivity.this);
			finishAnimation(this);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

/**

	 * 微信 ，qqz，新浪回调
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
		// Progress is hidden whenever a result returns; a successful SSO shows it again through
		// login.
		hideProgress();

		/**使用SSO登录授权必须添加如下代码 */
        UMSsoHandler ssoHandler = controller.getConfig().getSsoHandler(requestCode) ;
        if(ssoHandler != null){
			LogUtils.debug(TAG, "授权成功");
			if(data!=null){
				LogUtils.debug(TAG, "data="+data.toString());
			}
			LogUtils.debug(TAG, "requestCode="+requestCode);
			LogUtils.debug(TAG, "resultCode="+resultCode);

            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }else{
			LogUtils.debug(TAG, "授权失败-"+requestCode);
			hideProgress();
		}

    }
    
    @Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume so the analytics SDK records this screen's session.
		MobclickAgent.onPause(LoginActivity.this);
	}
        
	@Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(LoginActivity.this);
    }
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// A position outside 0 to 2 leaves every indicator unselected.
		for (int i = 0; i < imageViewList.size(); i++) {
			if(i == position){
				imageViewList.get(i).setBackgroundResource(R.drawable.login_selected);
			}else{
				imageViewList.get(i).setBackgroundResource(R.drawable.login_unselected);
			}
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
}
