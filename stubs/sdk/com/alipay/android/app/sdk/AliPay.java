// Stand-in for the Alipay SDK's AliPay. The payment service is not rebuilt: pay() answers unpaid
// (resultStatus 6001, cancelled) unless a test has called answerPaidForTest(true). Then it does what the
// service does on a payment: it POSTs "out_trade_no=<order>&trade_status=TRADE_SUCCESS" to the order's
// notify_url through HttpURLConnection (the JVM proxy settings route it to the server replacement) and
// answers resultStatus 9000.
package com.alipay.android.app.sdk;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	private static volatile boolean answerPaid = false;

	/** Only tests call this: true makes pay() pay the order, false restores the unpaid answer. */
	public static void answerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	public AliPay(Activity activity, Handler handler) {
	}

	public String pay(String orderInfo) {
		if (!answerPaid) {
			return "resultStatus={6001};memo={操作已经取消。};result={}";
		}
		try {
			String notifyUrl = URLDecoder.decode(field(orderInfo, "notify_url"), "UTF-8");
			String body = "out_trade_no=" + URLEncoder.encode(field(orderInfo, "out_trade_no"), "UTF-8")
					+ "&trade_status=TRADE_SUCCESS";
			HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				while (in.read() != -1) {
				}
				in.close();
			}
			conn.disconnect();
			if (code != 200) {
				return "resultStatus={4000};memo={系统繁忙，请稍后再试};result={}";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "resultStatus={4000};memo={系统繁忙，请稍后再试};result={}";
		}
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}

	/** The value of key="..." in the order info, or "". */
	private static String field(String orderInfo, String key) {
		String start = key + "=\"";
		int i = orderInfo.indexOf(start);
		if (i < 0) {
			return "";
		}
		i += start.length();
		int j = orderInfo.indexOf('"', i);
		return j < 0 ? orderInfo.substring(i) : orderInfo.substring(i, j);
	}
}
