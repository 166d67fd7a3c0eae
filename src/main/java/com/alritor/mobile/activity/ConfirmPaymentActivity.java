/*
 * Runs the ticket purchase confirmation screen. It reads the purchase details from the launching
 * intent, shows the amount due, fetches the account balance, and lets the user apply that balance
 * and pick a payment channel. Network calls go through RequestActivityPorvider, which reports back
 * via the HttpActionHandle methods. Those methods post message codes to waitHander, which then
 * drives the next step: balance loaded, order created and startPay, payment confirmed, or a
 * delayed retry of the result query. Order state (orderId, bankOrderNo, cardIdString, isPay,
 * getPayCount) is shared by the click handlers, the pay callbacks and the handler, and is reset
 * when the channel changes or a new order starts.
 */
package com.alritor.mobile.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alritor.mobile.AppConfig;
import com.alritor.mobile.MSystem;
import com.alritor.mobile.R;
import com.alritor.mobile.ScreenManager;
import com.alritor.mobile.callback.DialogOnClick;
import com.alritor.mobile.callback.PayCallBack;
import com.alritor.mobile.domain.AccountBalanceAndVouchers;
import com.alritor.mobile.domain.Record;
import com.alritor.mobile.http.HttpActionHandle;
import com.alritor.mobile.pay.PayService;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.util.Util;
import com.alritor.mobile.view.GeneralDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 确认支付界面
 */
public class ConfirmPaymentActivity extends ParentActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, HttpActionHandle {
	/**
	 * 创建订单成功
	 */
	private final int CREAT_ORDER_SUCCESS = 1;
	/**
	 * 支付成功
	 */
	private final int PAYSUCCESS_START = 3;
	/**
	 * 开始第三方轮循
	 */
	private final int GETPAY_SUCCESS = 4;
	/**
	 * 获取账户余额成功
	 */
	private final int GETDATA_SUCCESS = 5;
	private TextView title_text_center;

	private TextView buyCreditsTextView;// 购买张数;
	private TextView phoneTextView;// 手机号
	private TextView actual_textview;// 实际金额
	private TextView doublebalance_textview;// 双币
	private CheckBox vouchers_checkbox;
	private CheckBox account_checkbox;
	public Handler waitHander;// hander

	private String shopName; // 商铺名称
	/**
	 * An empty value means no order exists yet, and startPay refuses to pay; it is filled from
	 * args[0] of a successful order-creation response.
	 */
	private String orderId = ""; // orderId
	/**
	 * Set from args[3] of the order response. "-1" or "" sends startPay to an external payment
	 * channel; any other value skips external payment and shows success at once.
	 */
	private String cardIdString = "-1"; // cardId
	private String bankOrderNo = ""; // bankOrderNo
	private String amount = ""; // 张数
	private String saleCost = ""; // 售价
	private String preCost = ""; // 原价
	private String ruleId = ""; // ruleId
	private String cardId;
	// 是否支付成功
	private Boolean isPay = false;
	// 轮循次数
	private int getPayCount = 0;
	// 默认为支付宝支付
	private String frpId = "1002001";
	/**
	 * Lets only one balance request run at a time. getMyBalance clears it, and only a balance
	 * success or the fallback error branch sets it back.
	 */
	private boolean dataLock = true;
	private View paypal_layout, yeepay_layout;
	private ScrollView parent_scrollview;// 有数据
	/**
	 * Created lazily in getMyBalance only; creatOrder and getPayResult use it without a null
	 * check, so the balance fetch must have run first.
	 */
	private RequestActivityPorvider porvider;
	// 成功购票返回对象参数
	private Record record;

	private View emptyViewDetails;
	private ImageView paypal;
	private ImageView yeepay;

	/**
	 * These names are the keys that handleActionStart, handleActionSuccess and handleActionError
	 * compare against to tell responses apart.
	 */
	private final String ACTION_PAYRESULT = "requestPayResult";
	private final String ACTION_MYBALANCE = "requestgetMyBalance";
	private final String ACTION_CREATTICKETORDER = "requestCreatTicketOrder";
	private final String TAG = "PaymentActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirmpayment);
		initViewFromXML();
	}

	@Override
	public void initView() {

		// Each extra is optional; a missing one keeps its field default, so shopName stays null
		// and the others stay "".
		if (getIntent().hasExtra("shopName")) {
			shopName = getIntent().getStringExtra("shopName");
		}
		// 获取张数
		if (getIntent().hasExtra("amount")) {
			amount = getIntent().getStringExtra("amount");
		}
		// 获取售价
		if (getIntent().hasExtra("saleCost")) {
			saleCost = getIntent().getStringExtra("saleCost");
		}
		// 获取原价
		if (getIntent().hasExtra("preCost")) {
			preCost = getIntent().getStringExtra("preCost");
		}
		// 获取ruleId
		if (getIntent().hasExtra("ruleId")) {
			ruleId = getIntent().getStringExtra("ruleId");
		}
		// 购买张数
		buyCreditsTextView = (TextView) findViewById(R.id.buyCredits);
		TextView buycredits_textView = (TextView) findViewById(R.id.buycredits_textview);
		buycredits_textView.setText("购买张数：");
		buyCreditsTextView.setText(amount + "张");

		// 实际金额
		TextView amountPayableTextView = (TextView) findViewById(R.id.buyCreditstwo);
		TextView payableLabel = (TextView) findViewById(R.id.buycreditstwo_textview);
		payableLabel.setText("实际应付：");
		// Util.totalAmount's string result is parsed as the amount due; any failure, such as an
		// empty saleCost or amount, leaves 0.0, and updateDataView later uses that value.
		try {
			amountPayable = Double.parseDouble(Util.totalAmount(saleCost,
					amount));// 应付金额
		} catch (Exception e) {
			amountPayable = 0.0;
		}
		amountPayableTextView.setText(Util.stringProcessing(amountPayable
				+ "")
				+ "元" + "(单价 " + saleCost + "元/张)");

		findViewById(R.id.layout6).setVisibility(View.VISIBLE);
		vouchers_checkbox = (CheckBox) findViewById(R.id.vouchers_checkbox);
		account_checkbox = (CheckBox) findViewById(R.id.account_checkbox);
		vouchers_checkbox.setOnCheckedChangeListener(this);
		account_checkbox.setOnCheckedChangeListener(this);
		actual_textview = (TextView) findViewById(R.id.actual_textview);
		TextView shopNameTextView = (TextView) findViewById(R.id.shopName);
		shopNameTextView.setText(shopName);
		doublebalance_textview = (TextView) findViewById(R.id.doublebalance_textview);

		phoneTextView = (TextView) findViewById(R.id.phone);
		parent_scrollview = (ScrollView) findViewById(R.id.parent_scrollview);
		emptyViewDetails = findViewById(R.id.emptyViewDetails);
		View emptyButton = findViewById(R.id.emptyButton);
		emptyButton.setOnClickListener(this);

		findViewById(R.id.balance_linearlayout).setOnClickListener(this);

		paypal_layout = findViewById(R.id.paypal_layout);
		paypal_layout.setOnClickListener(this);
		yeepay_layout = findViewById(R.id.yeepay_layout);
		paypal = (ImageView) findViewById(R.id.paypal);
		yeepay = (ImageView) findViewById(R.id.yeepay);
		// Keeps the first three and last four characters, e.g. "12345678901" becomes
		// "123****8901". A null or too-short phone throws, and the raw value is shown instead.
		try {
			String maskedPhone = MSystem.phone.substring(0, 3);
			maskedPhone = maskedPhone
					+ "****"
					+ MSystem.phone.substring(
							MSystem.phone.length() - 4, MSystem.phone.length());
			phoneTextView.setText(maskedPhone);
		} catch (Exception ex) {
			phoneTextView.setText(MSystem.phone);
		}
		title_text_center = (TextView) findViewById(R.id.title_text_center);
		title_text_center.setText("确认支付");
	}

	@Override
	public void initListener() {

		yeepay_layout.setOnClickListener(this);
		paypal.setOnClickListener(this);
		yeepay.setOnClickListener(this);
		findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_iv_left).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void initData() {

		getMyBalance();

	}

	/**
	 * 创建订单
	 */
	private void creatOrder() {
		// Clears the paid flag so that, until the new order is paid, back navigation leaves
		// without the pending-result prompt.
		isPay = false;
		showProgress(9);
		// The amount sent is whatever actual_textview currently shows, and the balance part is the
		// displayed balance only when the account box is checked, otherwise "0". Both depend on
		// updateDataView having run.
		porvider.requestCreatTicketOrder(ACTION_CREATTICKETORDER, amount,
				ruleId, actual_textview.getText().toString(), frpId,
				"ticket",
				account_checkbox.isChecked() ? doublebalance_textview.getText()
						.toString() : "0");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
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

	/**
	 * 开始支付
	 */
	private void startPay() {
		// The checks run in order: no order, then external payment by channel, then straight to
		// success when the order response carried a real card id.
		if (orderId.equals("")) {
			showToast("创建订单失败,请点击重新创建!");
		} else if (cardIdString.equals("-1") || cardIdString.equals("")) {
			if (frpId.equals("1002001")) {
				new PayService(this).startAlipayService(bankOrderNo, shopName,
						actual_textview.getText().toString(),
						new PayCallBack() {
							@Override
							public void payResult(Boolean isPayResult) {
								// Only a successful Alipay callback marks the order as paid and
								// starts the server-side result query; a failed callback just
								// leaves isPay false.
								if (isPayResult) {
									isPay = isPayResult;
									getPayResult();
								} else {
									isPay = isPayResult;
								}
							}
						});
			} else {// 易宝支付
				// This channel gets no callback here. Its result arrives through onActivityResult,
				// where resultCode 1 starts the result query.
				String url = AppConfig.mInterface
						+ "purchaseByYJZFDlp.action?amount="
						+ Util.totalAmount(saleCost, amount) + "&requestId="
						+ bankOrderNo;
				new PayService(this).startYeepayService(url, null);
			}
		} else {
			showSuccessTicket();
		}
	}

	/**
	 * 购买成功提示界面
	 */
	private void showSuccessTicket() {
		// Lets other screens listening for this action refresh their data after the purchase.
		sendBroadcast(new Intent("com.alritor.datachange"));
		new GeneralDialog(this, "购买成功", "恭喜您成功购买" + amount
				+ "张" + shopName
				+ "，请到店后点击使用。成功使用后收银台会自动打印小票作为消费凭证", new DialogOnClick() {
			@Override
			public void onClickListener(int id, Dialog dialog) {
				// Confirming switches MainTabActivity to its home tab and passes the purchase-flow
				// screens to ScreenManager.popAllActivityExceptOne before closing the dialog.
				if (id == R.id.btn_ok) {
					MainTabActivity.mainTabActivity.main_tab_home.setChecked(true);
					ScreenManager.getScreenManager().popAllActivityExceptOne(
							ShopDetailsActivity.class,
							BuyTicketDetailsActivity.class,
							ShopTicketListActivity.class,
							ConfirmPaymentActivity.class);
					dialog.dismiss();
				} else {
					dialog.dismiss();
				}
			}
		}, "确定", false);
	}

	/**
	 * 发送获取支付结果请求
	 */
	private void getPayResult() {
		showProgress(10);
		porvider.requestPayResult(ACTION_PAYRESULT, orderId);
	}

	@Override
	public void onClick(View v) {
		// A true result from clickInterval(250) drops the click, so rapid double taps do not
		// create duplicate orders.
		if (clickInterval(250)) {
			return;
		}
		switch (v.getId()) {
		case R.id.title_iv_left:
			// While a payment is marked as made but not yet confirmed, leaving goes through
			// showPrompt instead of closing at once.
			if (isPay)
				showPrompt();
			else
				finishAnimation(this);
			break;
		case R.id.btn_ok:
			// Each new order restarts the retry budget. Old order ids are cleared here only for
			// the default channel; the order response overwrites them in either case.
			getPayCount = 0;
			if (frpId.equals("1002001")) {
				isPay = false;
				orderId = "";
				bankOrderNo = "";
			}
			creatOrder();
			break;
		case R.id.emptyButton:
			getMyBalance();
			break;
		case R.id.paypal_layout:
		case R.id.paypal:
			frpId = "1002001";
			isPay = false;
			orderId = "";
			bankOrderNo = "";
			paypal.setBackgroundResource(R.drawable.check_shop_pressed);
			yeepay.setBackgroundResource(R.drawable.check_shop_nomal);
			break;
		case R.id.yeepay_layout:
		case R.id.yeepay:
			frpId = "1002002";
			isPay = false;
			orderId = "";
			bankOrderNo = "";
			paypal.setBackgroundResource(R.drawable.check_shop_nomal);
			yeepay.setBackgroundResource(R.drawable.check_shop_pressed);
			break;
		case R.id.layout7:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		case R.id.balance_linearlayout:
			if (account_checkbox.isChecked())
				account_checkbox.setChecked(false);
			else
				account_checkbox.setChecked(true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode 1 is the signal to ask the server for the payment result; any other code does
		// nothing.
		if (resultCode == 1) {
			getPayResult();
		}
	}

	public void showPrompt() {
		new GeneralDialog(this, "温馨提示",
				"抱歉，未查询到您的支付结果,点击“查询”按钮将继续查询支付状态,点击“取消”按钮将返回到上一步。您也可以在“收支明细”中查看订单的支付状态。",
				new DialogOnClick() {
					@Override
					public void onClickListener(int id, Dialog dialog) {
						// btn_ok resets the retry count and queries again; any other button closes
						// the screen.
						if (id == R.id.btn_ok) {
							getPayCount = 0;
							getPayResult();
							dialog.dismiss();
						} else {
							finishAnimation(ConfirmPaymentActivity.this);
							dialog.dismiss();
						}
					}
				}, "返回", "查询");

	}

	/**
	 * 获取o2账户余额
	 */
	private void getMyBalance() {
		// When a request is already in flight, the call is ignored rather than queued.
		if (dataLock) {
			dataLock = false;
			if (porvider == null)
				porvider = new RequestActivityPorvider(this, this);
			porvider.requestGetMyAccountBalance(ACTION_MYBALANCE);
		}
	}

	/** 双币金额 */
	private Double doubleBalance = 0.0;

	/**
	 * 应付金额
	 */
	private Double amountPayable = 0.0;

	// 双币 checkbox 选取事件
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the account checkbox triggers a recalculation; changes to vouchers_checkbox have no
		// effect here.
		switch (buttonView.getId()) {
		case R.id.account_checkbox:
			updateDataView();
			break;
		}
	}

	// 如果勾选双币 更新数据
	private void updateDataView() {

		Double actualPayment = 0.0;
		if (account_checkbox.isChecked()) {
			// With amountPayable 30 and doubleBalance 50, the balance covers everything: actual
			// shows "0", the balance line shows 30, and both channels are greyed out and made
			// unclickable. With a balance exactly equal to the amount, the else branch runs
			// instead, and actual becomes 0 while the channels stay enabled.
			if (doubleBalance > amountPayable) {
				actual_textview.setText("0");
				doublebalance_textview.setText(Util.stringProcessing(amountPayable + ""));
				if (frpId.equals("1002001")) {
					paypal.setBackgroundResource(R.drawable.check_shop_unablepressed);
					yeepay.setBackgroundResource(R.drawable.check_shop_unablenormal);
				} else {
					paypal.setBackgroundResource(R.drawable.check_shop_unablenormal);
					yeepay.setBackgroundResource(R.drawable.check_shop_unablepressed);
				}
				paypal.setOnClickListener(null);
				yeepay.setOnClickListener(null);
				paypal_layout.setOnClickListener(null);
				yeepay_layout.setOnClickListener(null);
			} else {
				// E.g. amountPayable 30 and doubleBalance 10 give a used balance of 10 and an
				// actual payment of 20.
				actualPayment = amountPayable - doubleBalance;
				doublebalance_textview.setText(Util.stringProcessing(doubleBalance + ""));
				actual_textview.setText(Util.stringProcessing(actualPayment + ""));
				if (frpId.equals("1002001")) {
					paypal.setBackgroundResource(R.drawable.check_shop_pressed);
					yeepay.setBackgroundResource(R.drawable.check_shop_nomal);
				} else {
					paypal.setBackgroundResource(R.drawable.check_shop_nomal);
					yeepay.setBackgroundResource(R.drawable.check_shop_pressed);
				}
				paypal.setOnClickListener(this);
				yeepay.setOnClickListener(this);
				paypal_layout.setOnClickListener(this);
				yeepay_layout.setOnClickListener(this);
			}
		} else if (!account_checkbox.isChecked()) {
			doublebalance_textview.setText(Util.stringProcessing(doubleBalance + ""));
			actual_textview.setText(Util.stringProcessing(amountPayable + ""));
			if (frpId.equals("1002001")) {
				paypal.setBackgroundResource(R.drawable.check_shop_pressed);
				yeepay.setBackgroundResource(R.drawable.check_shop_nomal);
			} else {
				paypal.setBackgroundResource(R.drawable.check_shop_nomal);
				yeepay.setBackgroundResource(R.drawable.check_shop_pressed);
			}
			paypal.setOnClickListener(this);
			yeepay.setOnClickListener(this);
			paypal_layout.setOnClickListener(this);
			yeepay_layout.setOnClickListener(this);
		}
	}

	@Override
	public void handleActionStart(String actionName, Object object) {
		// Only the balance request shows a progress indicator from here; order creation and result
		// queries show theirs before the request is sent.
		if (actionName.equals(ACTION_MYBALANCE)) {
			showProgress(1);
		}
	}

	@Override
	public void handleActionFinish(String actionName, Object object) {

	}

	@Override
	public void handleActionError(String actionName, Object... args) {
		super.handleActionError(actionName, args);
		// args[0] is read but unused; args[1] supplies the text for the error dialog or the empty
		// view.
		String type = args[0].toString();
		String errorMsg = args[1].toString();
		if (actionName.equals("requestCreatCardOrder")
				|| actionName.equals(ACTION_CREATTICKETORDER)) {
			waitHander.obtainMessage(ERROR_PROMPT, errorMsg).sendToTarget();
		} else if (actionName.equals(ACTION_PAYRESULT)) {
			// A failed result query is retried after 4000 ms while the count is below 3. Counts 0,
			// 1 and 2 retry, and count 3 shows the error, so at most four queries run before the
			// user sees a message.
			if (getPayCount < 3) {
				waitHander.sendEmptyMessageDelayed(GETPAY_SUCCESS, 4000);
			} else {
				waitHander.obtainMessage(ERROR_PROMPT, errorMsg).sendToTarget();
			}
			getPayCount++;

		} else {
			// Any other failed action, in practice the balance request, swaps the content for the
			// empty view, whose button retries. dataLock is released so that retry can run.
			waitHander.obtainMessage(ERROR_INITPROMPT, errorMsg)
					.sendToTarget();
			dataLock = true;
		}
	}

	@Override
	public void handleActionSuccess(String actionName, Object... args) {
		super.handleActionSuccess(actionName, args);
		if (actionName.equals("requestCreatCardOrder")
				|| actionName.equals(ACTION_CREATTICKETORDER)) {
			// The order response is positional: args[0] orderId, args[2] bank order number,
			// args[3] card id.
			bankOrderNo = (String) args[2];
			orderId = (String) args[0];
			cardIdString = (String) args[3];
			waitHander.sendEmptyMessage(CREAT_ORDER_SUCCESS);
		} else if (actionName.equals(ACTION_PAYRESULT)) {
			record = (Record) args[0];
			waitHander.sendEmptyMessage(PAYSUCCESS_START);
		} else {
			try {
				// 获取o2账户余额
				AccountBalanceAndVouchers accountBalanceAndVouchers = (AccountBalanceAndVouchers) args[0];
				String balance = accountBalanceAndVouchers.getBalance();
				// A missing or unparsable balance is treated as 0.0, so the screen still loads and
				// the full amount is charged to the channel.
				doubleBalance = Double.parseDouble(balance);
			} catch (NullPointerException nullEx) {
				doubleBalance = 0.0;
			} catch (Exception e) {
				doubleBalance = 0.0;
			}
			waitHander.sendEmptyMessage(GETDATA_SUCCESS);
			dataLock = true;
		}
	}

	/**
	 * 初始化数据错误的提示
	 */
	private final int ERROR_INITPROMPT = -1;

	/**
	 * 错误提示
	 */
	private final int ERROR_PROMPT = 0;
	{
		// Created in an instance initializer, so it binds to the thread that constructs the
		// activity. The network callbacks post here, and every view change happens in
		// handleMessage on that thread.
		waitHander = new Handler() {
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				switch (msg.what) {
				case ERROR_INITPROMPT:
					parent_scrollview.setVisibility(View.GONE);
					emptyViewDetails.setVisibility(View.VISIBLE);
					break;
				case ERROR_PROMPT:
					new GeneralDialog(
							ScreenManager.getScreenManager().currentActivity(),
							null, msg.obj.toString());
					break;
				case GETDATA_SUCCESS:
					parent_scrollview.setVisibility(View.VISIBLE);
					emptyViewDetails.setVisibility(View.GONE);
					doublebalance_textview
							.setText(doubleBalance + "元");
					account_checkbox.setChecked(true);
					break;
				case CREAT_ORDER_SUCCESS: // 进入下一步
					startPay();
					break;
				case PAYSUCCESS_START: // 支付结果
					// A success screen appears only when a result record exists and its type is
					// not "CARD"; other results just dismiss the query with no further action.
					if (record != null
							&& !record.getType().equals("CARD")) {// 购买的是电子票
						showSuccessTicket();
					}
					break;
				case GETPAY_SUCCESS: // 循环获取支付结果
					getPayResult();
					break;
				}
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same rule as the title bar back button and always
		// consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isPay)
				showPrompt();
			else
				finishAnimation(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
