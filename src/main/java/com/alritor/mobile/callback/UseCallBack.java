package com.alritor.mobile.callback;

public interface UseCallBack {
	/**
	 * Sends the chosen item's details as strings when it is selected.
	 */
	void selectPayShop(String title, String price, String merchCvprt, String orderNo, String use, String cvprtId);
}
