/*
 * Lets the user top up an account balance. It loads the balance and the list of recharge amounts,
 * lets one amount be picked in a grid, creates an order for it, hands payment to Alipay or a
 * Yeepay web URL, and then polls the server for the payment result. Requests go through porvider,
 * and their replies come back by action name to handleActionSuccess or handleActionError, which
 * start the next step. The fields index, frpId, orderId and bankOrderNo carry the chosen amount,
 * payment route and order between these callbacks. The submit button gets its listener only after
 * the amount list has loaded, so configArray is set before any order can be made.
 */
package com.alritor.mobile.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.alritor.mobile.AppConfig;
import com.alritor.mobile.R;
import com.alritor.mobile.ScreenManager;
import com.alritor.mobile.adapter.DenominationAdapter;
import com.alritor.mobile.callback.DialogOnClick;
import com.alritor.mobile.callback.PayCallBack;
import com.alritor.mobile.domain.ConfigArray;
import com.alritor.mobile.pay.PayService;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.util.LogUtils;
import com.alritor.mobile.view.GeneralDialog;
import com.alritor.mobile.view.UseTicketDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AccountBalanceActivity extends ParentActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private GridView gridView;
	private TextView balance_textview;
	private TextView title_iv_right;
	private TextView explanation_textview;
	private TextView temp_textview;
	private Button submit_button;
	private final String TAG = "AccountBalanceActivity";
	private List<ConfigArray> configArray;
	private String balance = "0";
	private DenominationAdapter denominationAdapter;
	private RequestActivityPorvider porvider;
	private int index = 0;// 保存当前点击能值位置
	private String ACTION_RECHARGECONFIGLIST = "requestRechargeconfiglist";
	private String ACTION_CREATORDER = "requestCreatOrder";
	private final String ACTION_PAYRESULT = "requestPayResult";// 查询支付结果
	private View loding_error;
	/**
	 * Attempt counter shared by order creation and result polling; it is set to 1 at the start of
	 * each new round, and a round gives up once it reaches 3.
	 */
	private int getPayCount = 0;

    private final int GET_PAYRESULT = 1;// 获取订单支付结果状态

    /**
     * Created with the activity on the UI thread, so delayed GET_PAYRESULT messages from the retry
     * path run their new result query on that thread.
     */
    public Handler waitHander = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
			case GET_PAYRESULT:
				getPayResult();
				break;

			default:
				break;
			}
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.accountbalance);
		initViewFromXML();

	}

	public void initView() {
		loding_error = (View) findViewById(R.id.loding_error);
		gridView = (GridView) findViewById(R.id.gridView);
		denominationAdapter = new DenominationAdapter(this, deviceHeight);
		gridView.setAdapter(denominationAdapter);
		TextView title_text_center = (TextView) findViewById(R.id.title_text_center);
		findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
		title_text_center.setText("账户余额");
		
		title_iv_right = (TextView) findViewById(R.id.title_iv_right);
		title_iv_right.setVisibility(View.VISIBLE);
		title_iv_right.setText("收支明细");
		balance_textview = (TextView) findViewById(R.id.balance_textview);
		explanation_textview = (TextView) findViewById(R.id.explanation_textview);
		submit_button = (Button) findViewById(R.id.submit_button);
		temp_textview = (TextView) findViewById(R.id.temp_textview);

		// Shows zero until the amount list request returns the real balance.
		balance_textview.setText("￥ 0");

	}

	public void initListener() {
		findViewById(R.id.title_iv_right).setOnClickListener(this);
		findViewById(R.id.title_iv_left).setOnClickListener(this);
		findViewById(R.id.loding_error).setOnClickListener(this);
		gridView.setOnItemClickListener(this);
	}

	public void initData() {
		porvider = new RequestActivityPorvider(this, this);
		// porvider must exist before any request; loading the list comes first, and its success
		// fills configArray and shows the submit button.
		getRechargeconfiglist();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishAnimation(this);
			ret = true;
		} else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	/**
	 * Keeps the picked grid position, so order creation, payment and the success message all read
	 * the same configArray entry; the adapter is told of the position too.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		index = position;
		denominationAdapter.onItemSetview(position);
	}

	private void getRechargeconfiglist() {
		showProgress(1);
		porvider.requestRechargeconfiglist(ACTION_RECHARGECONFIGLIST);
	}

	@Override
	public void handleActionError(String actionName, Object... args) {
        super.handleActionError(actionName, args);
        // Error callbacks must carry a result code and a message as the first two args; with
        // fewer, these lines throw.
        String resultCode = args[0].toString();
        String resultMessage = args[1].toString();
        LogUtils.debug(TAG, "---------1--------");
        if (actionName.equals(ACTION_PAYRESULT)) {
            // getPayCount is shared with order creation, and submit, both dialogs and a created
            // order reset it to 1. From 1, errors at 1 and 2 retry after 3 s and the error at 3
            // shows the prompt.
            if (getPayCount < 3) {
                waitHander.sendEmptyMessageDelayed(GET_PAYRESULT, 3 * 1000);
            } else
                showPrompt();

            getPayCount++;
        } else if (ACTION_CREATORDER.equals(actionName)) {
			// Starting from 1, failures at 1 and 2 retry at once with the same route and amount,
			// and the failure at 3 shows the prompt, so each round makes at most three attempts.
			if(getPayCount<3){
				getPayCount++;
				creatOrder(frpId, configArray.get(index).getKey());
			}else
				showcreatOrderPrompt();
                
        } else if (ACTION_RECHARGECONFIGLIST.equals(actionName)) {
            // A failed list load shows the tap-to-retry view and hides submit.
            showView(false);
        }
	}




	public void showcreatOrderPrompt() {
		new GeneralDialog(this, "温馨提示",
				"抱歉，创建订单失败,点击“继续”按钮将继续支付,点击“取消”按钮将返回到上一步。",
				new DialogOnClick() {

					@Override
					public void onClickListener(int id, Dialog dialog) {
						if (id == R.id.btn_ok) {
							// Continue starts a fresh round of up to three order attempts.
							getPayCount = 1;
							creatOrder(frpId,
									configArray.get(index).getKey());
							dialog.dismiss();
						} else
							dialog.dismiss();
					}
				}, "返回", "继续");
	}

	@Override
	public void handleActionSuccess(String actionName, Object... args) {
		super.handleActionSuccess(actionName, args);

		if (ACTION_CREATORDER.equals(actionName)) {
			// Resets the counter so that result polling starts its own round at 1.
			getPayCount = 1;
			// args holds the bank order number first and the order id second; startPay needs both.
			bankOrderNo = (String) args[0];
			orderId = (String) args[1];
			startPay();
		}else if (ACTION_RECHARGECONFIGLIST.equals(actionName)) {
			balance = (String) args[0];
			configArray = (List<ConfigArray>) args[1];
			showView(true);
			balance_textview.setText("￥ " + balance);
			denominationAdapter.setData(configArray);
		}else if (actionName.equals(ACTION_PAYRESULT)) {
            // Shown on the activity that ScreenManager reports as current rather than on this one;
            // the amount comes from the entry at index.
            new GeneralDialog(ScreenManager.getScreenManager()
					.currentActivity(), null, "哆主,您已经成功充值"
					+ configArray.get(index).getRechargeAmount() + "元");
			// Reloads balance and amounts so the new balance appears.
			getRechargeconfiglist();
                // 通知更新用户信息
                Intent intent=new Intent("com.alritor.datachange");
            sendBroadcast(intent);
		} 
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A returned activity result code of 1 starts a payment status query.
		if (resultCode == 1) {
			getPayResult();
		}
	}

    private String orderId = "";
    private String bankOrderNo = "";
    private Boolean isPay = false;
    private void startPay() {
        // An empty order id means creation gave no order to pay, so the user is asked to create it
        // again.
        if (orderId.equals("")) {
            showToast("创建订单失败,请点击重新创建!");
        } else {
            // Route 1002001 pays through Alipay, whose callback queries the result only when it
            // reports that payment was made.
            if (frpId.equals("1002001")) {
					new PayService(AccountBalanceActivity.this)
							.startAlipayService(
									bankOrderNo,
									"账户充值"
											+ configArray.get(index)
													.getRechargeAmount() + "元",
									configArray.get(index).getRechargeAmount(),
									new PayCallBack() {

										@Override
										public void payResult(
												final Boolean isPay) {
											if (isPay) {
												getPayResult();
											}
										}
									});

			} else {
				// Every other route opens a server URL that carries the amount and, as requestId,
				// the bank order number.
				String url = AppConfig.mInterface
						+ "purchaseByYJZFDlp.action?amount="
						+ configArray.get(index).getRechargeAmount()
						+ "&requestId=" + bankOrderNo;

				new PayService(this).startYeepayService(url, null);
			}
        }
    }

	String frpId = null;

	/**
	 * Queries by orderId, so it only has a real order to ask about after an order was created
	 * successfully.
	 */
	private void getPayResult() {
        showProgress(10);
        porvider.requestPayResult(ACTION_PAYRESULT, orderId);
    }

	/**
	 * Hides the request's progress. true shows balance and submit and binds submit's listener;
	 * false resets the balance to zero and shows the tap-to-retry view.
	 */
	public void showView(Boolean isShow) {
		hideProgress();
		if (isShow) {
			loding_error.setVisibility(View.GONE);
			explanation_textview.setVisibility(View.VISIBLE);
			submit_button.setVisibility(View.VISIBLE);
			balance_textview.setText("￥ " + balance);
			temp_textview.setVisibility(View.GONE);
			findViewById(R.id.submit_button).setOnClickListener(this);
		} else {
			balance_textview.setText("￥ 0");
			temp_textview.setVisibility(View.VISIBLE);
			loding_error.setVisibility(View.VISIBLE);
			explanation_textview.setVisibility(View.INVISIBLE);
			submit_button.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View view) {
		if (clickInterval(250))
			return;
		switch (view.getId()) {
		case R.id.title_iv_left:
			finishAnimation(this);
			break;
		case R.id.title_iv_right:

			startActivity(new Intent(this,BalanceRecordActivity.class));
			break;
		case R.id.top_button:
			startActivity(new Intent(this,BalanceTransferOutActivity.class));
			break;
		case R.id.loding_error:
			getRechargeconfiglist();
			break;
		case R.id.submit_button: {
			// Each submit starts a new round of attempts.
			getPayCount = 1;
			UseTicketDialog useTicketDialog = new UseTicketDialog(this);
			useTicketDialog.showSelectPay(
							"还需支付" + configArray.get(index).getRechargeAmount(),
							new DialogOnClick() {

								@Override
								public void onClickListener(int id,
										Dialog dialog) {

									if (clickInterval(250))
										return;
									// Id 0 picks route 1002002 and id 2 picks route 1002001;
									// startPay sends 1002001 to Alipay and any other route to the
									// Yeepay URL.
									switch (id) {
									case 0:
										frpId = "1002002";
										break;
                                    case 2:
										frpId = "1002001";
										break;
									}
									creatOrder(frpId, configArray.get(index)
											.getKey());
									dialog.dismiss();
								}
							});
			break;
		}
		}
	}

    /*
    * 询问对话框
    * */
    public void showPrompt() {
		new GeneralDialog(this, "温馨提示",
				"抱歉，未查询到您的支付结果,点击“查询”按钮将继续查询支付状态,点击“取消”按钮将返回到上一步。您也可以在“收支明细”中查看订单的支付状态。",
				new DialogOnClick() {

					@Override
					public void onClickListener(int id, Dialog dialog) {
						if (id == R.id.btn_ok) {
							// Query restarts polling at 1; the other button closes this screen.
							getPayCount = 1;
							getPayResult();
							dialog.dismiss();
						} else {
							finishAnimation(AccountBalanceActivity.this);
							dialog.dismiss();
						}
					}
				}, "返回", "查询");
    }

	private void creatOrder(String frpId, String key) {
		isPay = false;
		showProgress(9);
		porvider.requestCreatOrder(ACTION_CREATORDER, frpId, key);
	}

}
