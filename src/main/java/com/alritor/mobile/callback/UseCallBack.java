/*
 * Declares one callback that receives six string values, including a password.
 */
package com.alritor.mobile.callback;

public interface UseCallBack {
	void selectPayShop(String amount, String ticketAccountId, String password, String remark, String shopNo, String requestId);
}
