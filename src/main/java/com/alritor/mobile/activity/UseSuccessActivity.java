/*
 * Shows the details of a completed trade. initData asks for the result of shopNo and requestId,
 * and that reply, with or without data, starts a second query for the red packet with the same ids
 * and true as the fourth argument. setView fills the shop, time and amounts from the first reply.
 * The red packet row stays hidden unless the second reply's rpGot is the string "true". Only a
 * failure of the first query opens a dialog.
 */
package com.alritor.mobile.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.ScreenManager;
import com.alritor.mobile.domain.UseSuccess;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.view.GeneralDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 交易成功: the trade of shopNo/requestId, then the red packet it may have earned.
 */
public class UseSuccessActivity extends ParentActivity implements View.OnClickListener {

	private final String ACTION_RESULT = "requestTransactionResult";
	private final String ACTION_REDPACKET = "requestRedpacket";
	private TextView title_text_center, shopname_tv, time_tv, consumption_textView,
			actualpayment_textView, save_textview, red_text;
	private View red_linearlayout;
	private String shopNo = "";
	private String requestId = "";
	/**
	 * Starts as an empty object, so the second request always has one to pass even when the first
	 * reply carried none.
	 */
	private UseSuccess useSuccess = new UseSuccess();
	private RequestActivityPorvider porvider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.use_success);
		initViewFromXML();
	}

	@Override
	public void initView() {
		title_text_center = (TextView) findViewById(R.id.title_text_center);
		title_text_center.setText("交易成功");
		findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
		shopname_tv = (TextView) findViewById(R.id.shopname_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		consumption_textView = (TextView) findViewById(R.id.consumption_textView);
		actualpayment_textView = (TextView) findViewById(R.id.actualpayment_textView);
		save_textview = (TextView) findViewById(R.id.save_textview);
		red_linearlayout = findViewById(R.id.red_linearlayout);
		red_text = (TextView) findViewById(R.id.red_text);
		// The row stays hidden until a red packet is confirmed.
		red_linearlayout.setVisibility(View.GONE);
		if (getIntent().hasExtra("shopNo")) {
			shopNo = getIntent().getStringExtra("shopNo");
		}
		if (getIntent().hasExtra("requestId")) {
			requestId = getIntent().getStringExtra("requestId");
		}
	}

	@Override
	public void initListener() {
		findViewById(R.id.title_iv_left).setOnClickListener(this);
	}

	@Override
	public void initData() {
		porvider = new RequestActivityPorvider(this, this);
		showProgress(1);
		porvider.requestTransactionResult(ACTION_RESULT, shopNo, requestId, false, useSuccess);
	}

	private void setView() {
		shopname_tv.setText(useSuccess.getShopName());
		time_tv.setText(useSuccess.getTrxTime());
		// CARD and ACCOUNT trades are paid in money; any other product type is a ticket.
		if (useSuccess.getProductType().equals("CARD") || useSuccess.getProductType().equals("ACCOUNT")) {
			consumption_textView.setText(useSuccess.getAmount() + "元");
		} else {
			consumption_textView.setText(useSuccess.getTicketName() + " " + useSuccess.getTicketAmount() + "张");
		}
		actualpayment_textView.setText(useSuccess.getRealAmount() + "元");
		save_textview.setText("为您节省了" + useSuccess.getSaved() + "元");
	}

	@Override
	public void handleActionSuccess(String actionName, Object... args) {
		super.handleActionSuccess(actionName, args);
		// An empty reply carries no UseSuccess.
		if (ACTION_RESULT.equals(actionName)) {
			if (args.length > 0) {
				useSuccess = (UseSuccess) args[0];
				setView();
			}
			// The red packet query follows the result query even when the reply was empty; it then
			// passes the useSuccess that was already held.
			porvider.requestTransactionResult(ACTION_REDPACKET, shopNo, requestId, true, useSuccess);
		} else if (ACTION_REDPACKET.equals(actionName) && args.length > 0) {
			UseSuccess redPacket = (UseSuccess) args[0];
			// This is a string comparison, so any value other than exactly "true", including null,
			// keeps the row hidden.
			if ("true".equals(redPacket.getRpGot())) {
				red_text.setText(redPacket.getRpAmount() + "元");
				red_linearlayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void handleActionError(String actionName, Object... args) {
		super.handleActionError(actionName, args);
		// A failed red packet query only leaves the red packet hidden.
		if (ACTION_RESULT.equals(actionName)) {
			// args[1] holds the message shown in the dialog.
			new GeneralDialog(ScreenManager.getScreenManager().currentActivity(), null, args[1].toString());
		}
	}

	@Override
	public void onClick(View v) {
		// There is no clickInterval check here, so repeated taps each call finishAnimation.
		switch (v.getId()) {
		case R.id.title_iv_left:
			finishAnimation(this);
			break;
		}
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
