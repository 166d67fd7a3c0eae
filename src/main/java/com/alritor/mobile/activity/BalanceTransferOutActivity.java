/*
 * Lets the user move account balance out to a bound bank card. Every onResume fetches the init
 * data (card description, bank name, available balance and limit tip) through a provider created
 * on first use. The confirm button checks the typed amount and sends a transfer request through
 * the same provider. Both requests report to handleActionSuccess or handleActionError, which tell
 * them apart by action name and post one of four codes to waitHander, where every view change
 * happens. After a successful transfer, a dialog's OK button refetches the init data; the card row
 * opens BindingCardActivity with the cached card strings.
 */
package com.alritor.mobile.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.ScreenManager;
import com.alritor.mobile.callback.DialogOnClick;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.view.GeneralDialog;
import com.umeng.analytics.MobclickAgent;

public class BalanceTransferOutActivity extends ParentActivity implements View.OnClickListener{
	
	private final String TAG = "BalanceTransferOutActivity";
	
	private RequestActivityPorvider porvider;
	private String carddescString,banknameString,balanceString,limittipString;
	/**
	 * These are the message codes for waitHander; each callback posts one of them.
	 */
	private final int GETDATA_ERROR = 0;
	private final int GETDATA_SUCCESS = 1;
	private final int BALANCETRANSFEROUT_SUCCESS = 2;
	private final int BALANCETRANSFEROUT_ERROR = 3;
	
	private TextView bankname_textview,carddesc_textview,balance_textview,limittip_textview;
	private EditText amount_edittext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_transferout);
		initViewFromXML();
	}

	private void getBalanceTransferOutInit(){
		
		showProgress(1);
		
		// Because it is created on first use, the onResume fetch, the retry button and the dialog
		// refresh all share one provider; btn_ok relies on it existing after onResume has run.
		if(porvider == null){
			porvider = new RequestActivityPorvider(this, this);
		}
		porvider.requestBalanceTransferOutInit("requestBalanceTransferOutInit");
	}
	
	@Override
	public void handleActionError(String actionName, Object... objects) {
		super.handleActionError(actionName, objects);
		objects[0].toString();
		String msg = objects[1].toString();
		
		// Any action other than the init request is treated as a failed transfer, and its text is
		// shown in a dialog instead of the empty view.
		if(actionName.equals("requestBalanceTransferOutInit")){
			waitHander.obtainMessage(GETDATA_ERROR, msg).sendToTarget();
		}else{
			waitHander.obtainMessage(BALANCETRANSFEROUT_ERROR, msg).sendToTarget();
		}
	}
	
	@Override
	public void handleActionSuccess(String actionName, Object... objects) {
		super.handleActionSuccess(actionName, objects);
		
		if(actionName.equals("requestBalanceTransferOutInit")){
			// The init result is four strings in a fixed order: card description, bank name,
			// balance and limit tip.
			carddescString = (String)objects[0];
			banknameString = (String)objects[1];
			balanceString = (String)objects[2];
			limittipString = (String)objects[3];
			waitHander.sendEmptyMessage(GETDATA_SUCCESS);
		}else{
			waitHander.sendEmptyMessage(BALANCETRANSFEROUT_SUCCESS);
		}
	}
	
	public Handler waitHander = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETDATA_ERROR:
				
				findViewById(R.id.emptyViewDetails).setVisibility(View.VISIBLE);
				findViewById(R.id.parent_linearlayout).setVisibility(View.GONE);
				
				break;
			case GETDATA_SUCCESS:
				
				findViewById(R.id.emptyViewDetails).setVisibility(View.GONE);
				findViewById(R.id.parent_linearlayout).setVisibility(View.VISIBLE);
				
				// The field is cleared only here, so it keeps the submitted amount until the
				// refresh that follows a successful transfer.
				amount_edittext.setText("");
				
				// An empty bank name means no card is bound: the bank name is hidden and the
				// description row becomes a prompt to add one.
				if(banknameString.equals("")){
					bankname_textview.setVisibility(View.GONE);
					carddesc_textview.setText("添加提现银行卡");
				}else{
					bankname_textview.setVisibility(View.VISIBLE);
					bankname_textview.setText(banknameString);
					carddesc_textview.setText(carddescString);	
				}
				
				balance_textview.setText("可转出余额：￥"+balanceString);
				limittip_textview.setText(limittipString);
				
				break;
			// The dialog text reads the amount still in amount_edittext and the cached card
			// strings, so it is built before any refresh clears the field; any button other than
			// btn_ok only dismisses.
			case BALANCETRANSFEROUT_SUCCESS:
				//处理成功后弹出提示框,点击确定后读取最新数据并刷新
				 new GeneralDialog(BalanceTransferOutActivity.this, "提现成功", 
						 "您已成功转出"+amount_edittext.getText().toString()+"元到"+banknameString+"("+carddescString+")储蓄卡，预计3个工作日内到账，请注意查收!", 
						 new DialogOnClick(){
							@Override
							public void onClickListener(int btnId, Dialog dialog) {
								if(btnId == R.id.btn_ok){
									getBalanceTransferOutInit();
									dialog.dismiss();
								} else {
									dialog.dismiss();
								}	
							}
						 },"确定");
				break;
			case BALANCETRANSFEROUT_ERROR:
				// Shown on whichever activity ScreenManager reports as current, with no title and
				// with the provider's error text.
				new GeneralDialog(ScreenManager.getScreenManager()
						.currentActivity(), null,
						msg.obj.toString());
				break;
			default:
				break;
			}
		};
	 
	 };
	
	
	@Override
	public void initView() {
		findViewById(R.id.title_iv_left).setOnClickListener(this);
		findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
		findViewById(R.id.linearLayout1).setOnClickListener(this);
		findViewById(R.id.emptyButton).setOnClickListener(this);
		
		((TextView)findViewById(R.id.title_text_center)).setText("余额转出(提现)");

		bankname_textview = (TextView)findViewById(R.id.bankname_textview);
		carddesc_textview = (TextView)findViewById(R.id.carddesc_textview);
		balance_textview = (TextView)findViewById(R.id.balance_textview);
		limittip_textview = (TextView)findViewById(R.id.limittip_textview);
		amount_edittext = (EditText)findViewById(R.id.amount_edittext);
		
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void initListener() {
		
		
	}

	@Override
	public void initData() {
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_left:
			finishAnimation(BalanceTransferOutActivity.this);
			break;
		case R.id.btn_ok:
			
			// A bound card is required before the amount is checked.
			if(banknameString.equals("")){
				showToast("请添加银行卡");
				return;
			}
			
			Double amountDouble = 0.00;
			
			// Empty or non-numeric text throws and is treated as zero. For example, "abc" gives 0
			// and the prompt below, while "12.5" passes.
			try{
				amountDouble = Double.parseDouble(amount_edittext.getText().toString());
			}catch(Exception e){
				amountDouble = 0.00;
			}
			
			if(amountDouble == 0){
				showToast("请输入转出金额");
				return;			
			}
			
			showProgress(28);
			// The raw field text is sent, not amountDouble, so "12.50" goes out exactly as typed.
			porvider.requestBalanceTransferOut("requestBalanceTransferOut", amount_edittext.getText().toString());
			
			break;
		case R.id.emptyButton:
			getBalanceTransferOutInit();
			break;
		case R.id.linearLayout1:
			
			// Only the three cached card strings are passed, not the limit tip; onResume refetches
			// everything when this screen returns.
			Intent intent = new Intent(BalanceTransferOutActivity.this, BindingCardActivity.class);
			intent.putExtra("carddescString", carddescString);
			intent.putExtra("banknameString", banknameString);
			intent.putExtra("balanceString", balanceString);
			
			startActivity(intent);
			
			break;
		default:
			break;
		}
		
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
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Refetching on every resume keeps the card and balance current after returning from
		// BindingCardActivity or any other screen.
		getBalanceTransferOutInit();
	}
}
