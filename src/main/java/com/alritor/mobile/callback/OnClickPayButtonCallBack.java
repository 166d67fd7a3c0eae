package com.alritor.mobile.callback;

public interface OnClickPayButtonCallBack {
	/**
	 * Sends the clicked row's position, its tag ("card" or "ticket"), the discount shown and the
	 * pay button's background drawable id to the pay handler.
	 */
	void onClickPayButtonListener(int pos, String tag, String discount, int resources);
}
