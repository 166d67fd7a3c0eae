/*
 * Starts payments from an Activity. startAlipayService builds a quoted key=value order string,
 * signs it with Rsa.sign using Keys.PRIVATE, and appends the URL-encoded signature and sign type.
 * It then runs the blocking AliPay call on a worker thread. The result returns as a message to
 * mHandler, which reports success to the stored PayCallBack only for code 9000. startYeepayService
 * instead opens FAQActivity on a given URL for a result.
 */
package com.alritor.mobile.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.alritor.mobile.AppConfig;
import com.alritor.mobile.activity.FAQActivity;
import com.alritor.mobile.callback.PayCallBack;
import com.alritor.mobile.util.LogUtils;

import java.net.URLEncoder;

/** 
 * 服务端支付
 *
 */
public class PayService {

	/**
	 * Message codes for mHandler: RQF_PAY carries the pay result, and RQF_LOGIN shows the result
	 * text in a toast.
	 */
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	private final String TAG="PayService";
	/**
	 * Overwritten by each startAlipayService call and read by mHandler when a result arrives, so
	 * the latest callback receives the result.
	 */
	private PayCallBack payCallBack;
	
	private Activity activity;

	public PayService(Activity activity){
		this.activity=activity;
	}
	
	public void startAlipayService(final String bankOrderNo, final String shopName, String amount,PayCallBack payCallBack) {
		try {
			this.payCallBack=payCallBack;
			LogUtils.debug("ExternalPartner", "onItemClick");
			String info = getNewOrderInfo(bankOrderNo,shopName, amount);
			String sign = Rsa.sign(info, Keys.PRIVATE);
			sign = URLEncoder.encode(sign);
			// The final string ends as ...&sign="<encoded>"&sign_type="RSA", with the signature
			// covering only the text built before it.
			info += "&sign=\"" + sign + "\"&" + getSignType();
			LogUtils.debug("ExternalPartner", "start pay");
			LogUtils.debug(TAG, "info = " + info);

			// start the pay.
			final String orderInfo = info;
			// alipay.pay returns only when the payment finishes, so it runs off the UI thread and
			// posts its result string back through mHandler.
			Thread payThread = new Thread() {
				public void run() {
					AliPay alipay = new AliPay(activity, mHandler);
					String result = alipay.pay(orderInfo);

					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};

			payThread.start();
		} catch (Exception ex) {
			// Failures while building or signing the order only show a toast; payCallBack is never
			// called in that case.
			ex.printStackTrace();
			Toast.makeText(activity, "Failure calling remote service",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread constructing PayService, which is
	 * normally the UI thread, so toasts can be shown here.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
				// Result is parsed before the switch, so every message must carry a result string
				// in obj.
				Result result = new Result((String) msg.obj);
				switch(msg.what){
				case RQF_PAY:
					if(result.resultCode.equals("9000")){
						payCallBack.payResult(true);
					}else{
						payCallBack.payResult(false);
						Toast.makeText(activity, result.resultStatus, Toast.LENGTH_LONG).show();
					}
					break;
				case RQF_LOGIN:
					{
						Toast.makeText(activity, result.getResult(),
								Toast.LENGTH_LONG).show();
						
		
					}
					break;
				}
		}
	};
	
	public void startYeepayService(String url,PayCallBack payCallBack){
		Intent intent = new Intent(activity, FAQActivity.class);
		try {
			intent.putExtra("aboutUs",url);
			intent.putExtra("aboutTitle", "易宝支付");
			intent.putExtra("from", "易宝支付");
			// Request code 0; the outcome comes back through the Activity's onActivityResult, and
			// the payCallBack parameter is not used here.
			activity.startActivityForResult(intent,0);
			
		} catch (Exception e) {
			Toast.makeText(activity,"支付错误", Toast.LENGTH_LONG).show();
		}
	}
	

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		String getSignType = "sign_type=\"" + "RSA" + "\"";
		return getSignType;
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getNewOrderInfo(String orderid, String shopName, String amount) {
		// Builds, for example,
		// partner="..."&out_trade_no="A1"&subject="Shop"&body="Shop"&total_fee="0.01"&notify_url="..."
		// with shopName used for both subject and body. This exact text is what gets signed, so
		// nothing may change after signing.
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append(Keys.DEFAULT_PARTNER);
		sb.append("\"&out_trade_no=\"");
		sb.append(orderid);
		sb.append("\"&subject=\"");
		sb.append(shopName);
		sb.append("\"&body=\"");
		sb.append(shopName);
		sb.append("\"&total_fee=\"");
		sb.append(""+amount);
		sb.append("\"&notify_url=\"");

		// 网址需要做URL编码
		sb.append(URLEncoder
				.encode("http://" + AppConfig.hostPay
						+ "/newpad/dlp/apfp_callbackdlp.action"));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&return_url=\"");
		sb.append(URLEncoder.encode("http://m.alipay.com"));
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		sb.append(Keys.DEFAULT_SELLER);

		sb.append("\"&it_b_pay=\"1m");
		// Closes the quote opened for the last value, it_b_pay.
		sb.append("\"");

		return new String(sb);
	}


}
