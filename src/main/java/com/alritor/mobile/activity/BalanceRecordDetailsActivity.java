/*
 * Shows the details of one balance record. The record id arrives as the "historyId" intent extra,
 * and initData builds a RequestActivityPorvider with this activity as its callback and asks for
 * the record. The provider answers through handleActionSuccess or handleActionError, and each of
 * these only posts a message to waitHander. The handler switches between the empty view and the
 * detail rows and fills those rows according to the record's type. The history field is shared by
 * both paths: getHistoryDetails sets it to a fresh History before each request, and the success
 * callback replaces it with the object the provider returns.
 */
package com.alritor.mobile.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.domain.History;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.umeng.analytics.MobclickAgent;

public class BalanceRecordDetailsActivity extends ParentActivity implements View.OnClickListener{
	
	/**
	 * Left views receive the row labels and right views the matching values, by row number;
	 * waitHander fills them per record type.
	 */
	private TextView left_textview1,left_textview2,left_textview3,left_textview4;
	private TextView left_textview5,left_textview6;
	private TextView right_textview1,right_textview2,right_textview3,right_textview4;
	private TextView right_textview5,right_textview6;
	
	/**
	 * Of these containers, waitHander only ever hides layout5 and layout6, depending on the record
	 * type.
	 */
	private View layout1,layout2,layout3,layout4;
	private View layout5,layout6;
	
	private TextView title_text_center;
	private final String TAG = "BalanceRecordActivity";
	
	private RequestActivityPorvider porvider;
	private History history;
	private String historyId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because the framework rejects window features
		// requested after the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.balance_record_details);
		initViewFromXML();
	}


	@Override
	public void initListener() {
		
	}

	
	@Override
	public void initData() {
		// The provider is created once here and reused by every later getHistoryDetails call,
		// including retries from the empty view's button.
		porvider=new RequestActivityPorvider(this, this);
		getHistoryDetails();
	}

	@Override
	public void initView() {
		
		// This is read once while views are set up, and each request sends whatever value it
		// holds; a missing extra leaves it null.
		historyId = getIntent().getStringExtra("historyId");
		
		title_text_center = (TextView)findViewById(R.id.title_text_center);
		findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_iv_left).setOnClickListener(this);
		
		title_text_center.setText("收支详情");
		
		left_textview1 = (TextView)findViewById(R.id.left_textview1);
		left_textview2 = (TextView)findViewById(R.id.left_textview2);
		left_textview3 = (TextView)findViewById(R.id.left_textview3);
		left_textview4 = (TextView)findViewById(R.id.left_textview4);
		left_textview5 = (TextView)findViewById(R.id.left_textview5);
		left_textview6 = (TextView)findViewById(R.id.left_textview6);
		
		right_textview1 = (TextView)findViewById(R.id.right_textview1);
		right_textview2 = (TextView)findViewById(R.id.right_textview2);
		right_textview3 = (TextView)findViewById(R.id.right_textview3);
		right_textview4 = (TextView)findViewById(R.id.right_textview4);
		right_textview5 = (TextView)findViewById(R.id.right_textview5);
		right_textview6 = (TextView)findViewById(R.id.right_textview6);
		
		layout1 = findViewById(R.id.layout1);
		layout2 = findViewById(R.id.layout2);
		layout3 = findViewById(R.id.layout3);
		layout4 = findViewById(R.id.layout4);
		layout5 = findViewById(R.id.layout5);
		layout6 = findViewById(R.id.layout6);
	}
	
	/**
	 * Shows a progress indicator, then starts the request with a new History; case 1 of waitHander
	 * reads the object that handleActionSuccess stores, not necessarily this one.
	 */
	private void getHistoryDetails(){
		showProgress(1);
		history = new History();
		porvider.requestHistoryDetails("requestHistoryDetails",
				historyId, history);
	}
	
	/**
	 * The handler is created during field initialisation on the main thread, so its messages run
	 * there and may touch views whichever thread the provider calls back on.
	 */
	public Handler waitHander = new Handler(){
		
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// On failure the details are hidden and the empty view is shown, with its button
				// wired to retry through onClick; the error text in msg.obj is not read here.
				case 0:
					findViewById(R.id.emptyViewDetails).setVisibility(View.VISIBLE);
					findViewById(R.id.emptyButton).setOnClickListener(BalanceRecordDetailsActivity.this);
					findViewById(R.id.parentView).setVisibility(View.GONE);
					break;
				case 1:
					
					findViewById(R.id.emptyViewDetails).setVisibility(View.GONE);
					findViewById(R.id.parentView).setVisibility(View.VISIBLE);
					
					// Rows 1 to 3 are the same for every type: time, type name and description.
					left_textview1.setText("时间: ");
					left_textview2.setText("类型: ");
					left_textview3.setText("描述: ");
					right_textview1.setText(history.getCreateTime());
					right_textview3.setText(history.getDesc());
					if(history.getType().equals("PURCHASE_CARD")){
						//购买储值卡
						right_textview2.setText("购买储值卡");
						
						// Purchases are shown as expenses: row 4 carries the amount in #28b4e6,
						// and rows 5 and 6 are hidden.
						left_textview4.setText("支出: ");
						right_textview4.setText(history.getAmount()+"元");
						right_textview4.setTextColor(Color.parseColor("#28b4e6"));
						
						layout5.setVisibility(View.GONE);
						layout6.setVisibility(View.GONE);
						
					}else if(history.getType().equals("PURCHASE_TICKET")){
						//购买兑换券
						right_textview2.setText("购买兑换券");
						
						left_textview4.setText("支出: ");
						right_textview4.setText(history.getAmount()+"元");
						right_textview4.setTextColor(Color.parseColor("#28b4e6"));
						
						layout5.setVisibility(View.GONE);
						layout6.setVisibility(View.GONE);
						
					}else if(history.getType().equals("PURCHASE_CARD_REFUND")){
						//合买失败退款
						right_textview2.setText("合买失败退款");
						
						// The refund types share one shape: row 4 shows the original value and row
						// 5 gets a fee label but has its container hidden. Row 6 shows the
						// refunded amount as income in #ff6600.
						left_textview4.setText("合买金额: ");
						right_textview4.setText(history.getCardBalance()+"元");
						left_textview5.setText("手续费: ");
						right_textview5.setText(history.getReturnFee()+"元");
						layout5.setVisibility(View.GONE);
						
						left_textview6.setText("收入: ");
						right_textview6.setTextColor(Color.parseColor("#ff6600"));
						right_textview6.setText(history.getAmount()+"元");
					}else if(history.getType().equals("PURCHASE_TICKET_REFUND")){
						//购买兑换券失败退款
						right_textview2.setText("购买兑换券失败退款");
						left_textview4.setText("兑换券面额: ");
						right_textview4.setText(history.getTickekAmount()+"元");
						left_textview5.setText("手续费: ");
						right_textview5.setText(history.getReturnFee()+"元");
						layout5.setVisibility(View.GONE);
						
						left_textview6.setText("收入: ");
						right_textview6.setText(history.getAmount()+"元");
						right_textview6.setTextColor(Color.parseColor("#ff6600"));
					}
					else if(history.getType().equals("CARD_BALANCE_REFUND")){
						//储值卡退款
						right_textview2.setText("储值卡退款");
						
						left_textview4.setText("储值卡余额: ");
						right_textview4.setText(history.getCardBalance()+"元");
						
						left_textview5.setText("手续费: ");
						right_textview5.setText(history.getReturnFee()+"元");
						layout5.setVisibility(View.GONE);
						
						left_textview6.setText("收入: ");
						right_textview6.setText(history.getAmount()+"元");
						right_textview6.setTextColor(Color.parseColor("#ff6600"));
					}
					else if(history.getType().equals("WITHDRAW")){
						//提现
						right_textview2.setText("提现");
						
						// A withdrawal shows the same amount twice, once as the transferred-out
						// sum in row 4 and once as the coloured expense in row 5. Only row 6 is
						// hidden.
						left_textview4.setText("转出金额: ");
						right_textview4.setText(history.getAmount()+"元");
						
						left_textview5.setText("支出: ");
						right_textview5.setText(history.getAmount()+"元");
						right_textview5.setTextColor(Color.parseColor("#28b4e6"));
						layout6.setVisibility(View.GONE);
						
					}else if(history.getType().equals("TICKET_BALANCE_REFUND")){
						//兑换券退款
						right_textview2.setText("兑换券退款");
						left_textview4.setText("兑换券面额: ");
						right_textview4.setText(history.getTickekAmount()+"元");
						left_textview5.setText("手续费: ");
						right_textview5.setText(history.getReturnFee()+"元");
						layout5.setVisibility(View.GONE);
						
						left_textview6.setText("收入: ");
						right_textview6.setText(history.getAmount()+"元");
						right_textview6.setTextColor(Color.parseColor("#ff6600"));
					}else{
						// Any unlisted type falls back to its description as the type name and a
						// single amount row with no colour set.
						right_textview2.setText(history.getDesc());
						
						left_textview4.setText("金额: ");
						right_textview4.setText(history.getAmount()+"元");
						
						layout5.setVisibility(View.GONE);
						layout6.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			};
		 
	 };
	 
	@Override
	public void handleActionError(String actionName, Object... objects) {
		super.handleActionError(actionName, objects);
		objects[0].toString();
		// The second callback argument is taken as the error text and travels in msg.obj.
		String msg = objects[1].toString();
		
		waitHander.obtainMessage(0, msg).sendToTarget();
	}
	
	@Override
	public void handleActionSuccess(String actionName, Object... objects) {
		super.handleActionSuccess(actionName, objects);
		
		// The provider's first argument is the filled History; it replaces the object made in
		// getHistoryDetails before case 1 reads it.
		history = (History) objects[0];
		
		waitHander.sendEmptyMessage(1);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOk;
		// Back runs finishAnimation and returns true, so the default back handling does not also
		// act on the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishAnimation(this);
			isOk = true;
		} else {
			isOk = super.onKeyDown(keyCode, event);
		}

		return isOk;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// These are Umeng analytics session calls; each onResume call here pairs with the onPause
		// call below.
		MobclickAgent.onResume(this);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_left:
			finishAnimation(BalanceRecordDetailsActivity.this);
			break;
		case R.id.emptyButton:
			// A retry reuses the provider built in initData and starts over with a new History.
			getHistoryDetails();
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
