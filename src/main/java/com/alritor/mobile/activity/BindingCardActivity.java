/*
 * Collects a bank card number, account holder name and bank choice, then submits them to bind or
 * change the user's card. initView fills the form from optional intent extras, and tapping the
 * bank row opens a picker dialog whose selection fills the bank label. bindCard checks the three
 * fields and sends the request through RequestActivityPorvider. The success and error callbacks
 * post messages to mHander, whose handleMessage shows the error dialog or toasts success and
 * closes the screen.
 */
package com.alritor.mobile.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.ScreenManager;
import com.alritor.mobile.adapter.BankListAdapter;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.util.Util;
import com.alritor.mobile.view.GeneralDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 绑定卡号
 */
public class BindingCardActivity extends ParentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private Dialog dialog;
	
	private TextView title_text_center;
	private TextView money;
	private TextView bankName;
	private EditText userName;
	private EditText bankNo;
	private TextView btn_ok_textview;
	private RequestActivityPorvider porvider;
	
	private int selcetPosition = 1314;
	
	private BankListAdapter bankListAdapter;
	
	/**
	 * Short display names. Index i here matches index i of bankNameAllString, bankNameAllCode and
	 * bankNameIcon, so reordering one array means reordering all four; for example index 0 is
	 * 工商银行, ICBC and R.drawable.icbc.
	 */
	private String[] bankNameString = { "工商银行", "农业银行", "中国银行", "建设银行", "招商银行", "交通银行", "民生银行", "广发银行", "浦发银行", "兴业银行", "光大银行", "华夏银行",
			"中信银行", "北京银行", "邮政储蓄", "平安银行" };
	
	
	private String[] bankNameAllString = { "工商银行", "农业银行", "中国银行", "建设银行", "招商银行", "交通银行", "民生银行", "广东发展银行", "上海浦东发展银行", "兴业银行", "光大银行",
			"华夏银行", "中信银行", "北京银行", "中国邮政储蓄", "平安银行" };
	
	private String[] bankNameAllCode = { "ICBC", "ABC", "BOC", "CCB", "CMBCHINA", "BOCO", "CMBC", "GDB", "SPDB", "CIB", "CEB", "HXB", "ECITIC", "BCCB", "POST", "SZCB" };
	
	private Integer[] bankNameIcon = { R.drawable.icbc, R.drawable.abc, R.drawable.boc, R.drawable.ccb, R.drawable.cmbchina, R.drawable.boco, R.drawable.cmbc, R.drawable.gdb, R.drawable.spdb, R.drawable.cib, R.drawable.ceb, R.drawable.hxb, R.drawable.ecitic, R.drawable.bccb, R.drawable.post, R.drawable.szcb };
	private String banknameString;
	private String carddescString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refund);
		initViewFromXML();
		
	}
	
	@Override
	public void initView() {
		title_text_center = (TextView) findViewById(R.id.title_text_center);
		title_text_center.setText("绑定卡号");
		
		bankName = (TextView) findViewById(R.id.bankName);
		userName = (EditText) findViewById(R.id.userName);
		btn_ok_textview = (TextView) findViewById(R.id.btn_ok_textview);
		bankNo = (EditText) findViewById(R.id.bankNo);
		
		
		bankName.setOnClickListener(this);
		money = (TextView) findViewById(R.id.money);
		
		// Each extra is optional and is applied only when present, so the screen also opens with
		// an empty form.
		if (getIntent().hasExtra("balanceString")) {
			String amount = getIntent().getStringExtra("balanceString");
			money.setText(amount + "元");
		}
		
		if (getIntent().hasExtra("banknameString")) {
			banknameString = getIntent().getStringExtra("banknameString");
			// An empty bank name means no card is bound yet, so the button reads "确认绑定"; any other
			// value means an existing card is being changed ("确认修改").
			if (banknameString.equals("")) {
				btn_ok_textview.setText("确认绑定");
			} else {
				btn_ok_textview.setText("确认修改");
			}
			bankName.setText(banknameString);
		}
		
		if (getIntent().hasExtra("carddescString")) {
			carddescString = getIntent().getStringExtra("carddescString");
			bankNo.setText(carddescString);
		}
		
	}
	
	@Override
	public void initListener() {
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_iv_left).setOnClickListener(this);
		findViewById(R.id.bank_linearlayout).setOnClickListener(this);
	}
	
	@Override
	public void initData() {
		
	}
	
	/**
	 * What codes for mHander; handleMessage switches on them.
	 */
	private final int ERROR_PROMPT = 0;
	
	private final int BIND_CARD_SUCCESS = 1;
	
	public Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ERROR_PROMPT:
				// msg.obj carries the server message passed from handleActionError; the dialog is
				// attached to ScreenManager's current activity.
				new GeneralDialog(ScreenManager.getScreenManager().currentActivity(), null, msg.obj.toString());
				break;
				
			case BIND_CARD_SUCCESS:
				showToast("绑定成功");
				finish();
				break;
			}
		}
	};
	
	/** 提交绑卡 */
	private void bindCard() {
		// Checks run in the order card number, holder name, bank. The first empty field shows its
		// toast and stops, so a request is sent only when all three are non-empty. Values are not
		// trimmed, so a field holding only spaces passes.
		if (bankNo.getText().toString().equals("")) {
			showToast("请填写银行卡号!");
			return;
		}
		if (userName.getText().toString().equals("")) {
			showToast("请填写开户行姓名!");
			return;
		}
		if (bankName.getText().toString().equals("")) {
			showToast("请选择开户银行!");
			return;
		}
		// The provider is created on the first submit and reused for later ones.
		if (porvider == null) {
			porvider = new RequestActivityPorvider(this, this);
		}
		showProgress(15);
		// Arguments go in the order action name, card number, bank label text, holder name. The
		// bank value is the short name shown in the label, not a bank code.
		porvider.requestBindCard("requestBindCard",bankNo.getText().toString(),bankName.getText().toString(),userName.getText().toString());
		
	}
	
	
	
	@Override
	public void handleActionError(String actionName, Object... args) {
		super.handleActionError(actionName, args);
		
		// args[0] is the status code and args[1] the message; only the message reaches the dialog.
		String statusCode = args[0].toString();
		String message = args[1].toString();
		mHander.obtainMessage(ERROR_PROMPT, message).sendToTarget();
	}
	
	@Override
	public void handleActionSuccess(String actionName, Object... args) {
		super.handleActionSuccess(actionName, args);
		mHander.sendEmptyMessage(BIND_CARD_SUCCESS);
		
	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back runs finishAnimation and returns true, so the key is consumed rather than passed to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishAnimation(this);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_left:
			finishAnimation(this);
			break;
		case R.id.btn_ok:
			bindCard();
			break;
		
		case R.id.layout7:
			
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		// Both the surrounding row and the label itself open the bank picker.
		case R.id.bank_linearlayout:
		case R.id.bankName:
			showBank();
			break;
		
		
			
		default:
			
			break;
		}
	}
	
	private void showBank() {
		// Each call inflates a fresh list, adapter and dialog. Touching outside does not close the
		// dialog, so it closes when an item is picked. The window size is set after show().
		View view = Util.getLayoutInflater().inflate(R.layout.dialog_bank, null);
		ListView bankList = (ListView) view.findViewById(R.id.bankList);
		bankListAdapter = new BankListAdapter(this, bankNameAllString, bankNameString, bankNameIcon);
		bankList.setAdapter(bankListAdapter);
		dialog = new Dialog(this, R.style.dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.setContentView(view);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		bankList.setOnItemClickListener(this);
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Guarded so that a click arriving when the dialog is already gone does not dismiss it
		// twice.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// position indexes the short-name array, matching the order the adapter was given.
		bankName.setText(bankNameString[position]);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume so the analytics session covers exactly the time the
		// screen is visible.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	
	
}
