package com.alritor.mobile.callback;

public interface UseCardCallBack {
	/**
	 * Sends the payment's amounts, pay channel, shop and request id; only bankAmount is a number.
	 */
	void selectPayShop(String fullAmount, String amount, String accountAmount, String frpId, Double bankAmount, String shopNo,
			String remark, String password, String requestId, String shopName);
}
