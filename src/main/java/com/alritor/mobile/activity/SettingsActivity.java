/*
 * "Me" tab screen showing nickname, masked phone, avatar, account balance and coupon count, with
 * links to the profile, records, coupons, balance, invites, settings and support feedback. Each
 * onResume refreshes the profile fields from MSystem globals and asks a lazily created request
 * provider for the balance. The success callback fills the balance and coupon views. When hosted
 * inside MainTabActivity, Back switches to the home tab instead of closing.
 */
package com.alritor.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritor.mobile.MSystem;
import com.alritor.mobile.R;
import com.alritor.mobile.domain.AccountBalanceAndVouchers;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.util.ImageLoaderUtils;
import com.umeng.fb.FeedbackAgent;

public class SettingsActivity extends ParentActivity implements View.OnClickListener {
	private final String TAG = SettingsActivity.class.getSimpleName();
	/**
	 * Null when the activity is not embedded in a parent; onKeyDown checks this.
	 */
	private MainTabActivity mainTab;
	private TextView title_text_center,name_textView,account_textview,ticket_count;
	private ImageView my_imageView;
	private FeedbackAgent agent;
	private RequestActivityPorvider porvider;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		initViewFromXML();
	}

	@Override
	public void initView() {
		// getParent returns the hosting activity when this screen runs inside the tab container.
		mainTab = (MainTabActivity) this.getParent();
		account_textview = (TextView)findViewById(R.id.account_textview);
		title_text_center = (TextView) findViewById(R.id.title_text_center);
		title_text_center.setText("我");
		name_textView = (TextView) findViewById(R.id.name);
		ticket_count = (TextView) findViewById(R.id.ticket_count);
		
		
		findViewById(R.id.title_iv_right).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_iv_right)).setText("客服");
		my_imageView = (ImageView) findViewById(R.id.icon);
	}

	@Override
	public void initListener() {
		findViewById(R.id.title_iv_right).setOnClickListener(this);
		findViewById(R.id.invitefriends_linearlayout).setOnClickListener(this); // 邀请好友
		findViewById(R.id.layout1).setOnClickListener(this);// 个人资料
		findViewById(R.id.layout3).setOnClickListener(this);// 历程记录
		findViewById(R.id.ticket_view).setOnClickListener(this);// 优惠券
		findViewById(R.id.balance_linearLayout).setOnClickListener(this);// 账户余额
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	private void initDataView() {
		name_textView.setText(MSystem.nickName);
		TextView phone = (TextView) findViewById(R.id.phone);
		try{
		// Keeps the first three and last four characters, e.g. "12345678901" becomes
		// "123****8901"; a null or too-short value throws and the catch shows the phone unmasked.
		String maskedPhone=MSystem.phone.substring(0, 3)+ "****" + MSystem.phone.substring(MSystem.phone.length() - 4, MSystem.phone.length());
	    phone.setText("手机号:   " + maskedPhone);
		}catch (Exception e) {
			phone.setText("手机号:   " + MSystem.phone);
		}
		// Loads the avatar from MSystem.headUrl into the icon view.
		ImageLoaderUtils.getinstance(this).getImage(my_imageView, MSystem.headUrl, null,2);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Inside the tab host, checking the home tab's button moves there; a standalone
			// instance just finishes.
			if (null != mainTab) {
				mainTab.main_tab_home.setChecked(true);
			} else {
				finish();
			}
			// The Back key is consumed in both branches.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		if (clickInterval(250)) {
			return;
		}
		switch (v.getId()) {
		case R.id.title_iv_right:
			// A new FeedbackAgent on each tap; sync runs before the feedback screen opens.
			agent = new FeedbackAgent(this);
			agent.sync();
			agent.startFeedbackActivity();
			break;
		case R.id.btn_ok:
			startActivity(new Intent(this, SettingDetailsActivity.class));
			break;
		case R.id.layout1:// 个人资料
			Intent intent = new Intent(this, PersonalPageActivity.class);
			intent.putExtra("phone", MSystem.phone);
			startActivity(intent);
			break;
		case R.id.layout3:// 历程记录
			startActivity(new Intent(this, RecordsActivity.class));
			break;
			
		case R.id.layout6:// 系统设置
			startActivity(new Intent(this, SettingDetailsActivity.class));
			break;
		case R.id.layout7:// 意见反馈
			startActivity(new Intent(SettingsActivity.this, FeedbackActivity.class));
			break;
		case R.id.balance_linearLayout:// 账户余额
			startActivity(new Intent(SettingsActivity.this, AccountBalanceActivity.class));
			break;
		case R.id.ticket_view:// 优惠券
			startActivity(new Intent(SettingsActivity.this, MyTicketListActivity.class));
			break;
		case R.id.invitefriends_linearlayout:// 邀请好友
			startActivity(new Intent(SettingsActivity.this, InviteFriendsActivity.class));
			break;
		}
	}

	/**
	 * The provider is created once and reused; its result arrives in handleActionSuccess, which
	 * does not check the "getMyBalance" action name.
	 */
	private void getMyAccountBalance() {
		if (porvider == null) {
			porvider = new RequestActivityPorvider(this, this);
		}
		porvider.requestGetMyAccountBalance("getMyBalance");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A failure while filling the profile views is ignored so that the balance request below
		// still runs.
		try {
			initDataView();
		} catch (Exception e) {
			
		}
		getMyAccountBalance();
	}

	@Override
	public void handleActionStart(final String actionName, Object object) {

	}

	@Override
	public void handleActionFinish(String actionName, Object object) {

	}

	@Override
	public void handleActionSuccess(String actionName, Object... object) {
		super.handleActionSuccess(actionName,object);
		try{
				  // object[0] is assumed to be the balance result; a cast failure or null falls to
				  // the catches.
				  AccountBalanceAndVouchers accountBalanceAndVouchers=(AccountBalanceAndVouchers) object[0];
				  // The balance gets "元" appended and the coupon count gets "张".
				  account_textview.setText(accountBalanceAndVouchers.getBalance()+"元");
				  ticket_count.setText(accountBalanceAndVouchers.getTicketBlance()+"张");
					}catch (NullPointerException e) {
						// On any failure only the balance resets to "0.0元"; the coupon count keeps
						// its previous text.
						account_textview.setText("0.0元");
					} catch (Exception e) {
						account_textview.setText("0.0元");
					}
	}

	@Override
	public void handleActionError(final String actionName,Object... object) {
		super.handleActionError(actionName, object);
	}

}
