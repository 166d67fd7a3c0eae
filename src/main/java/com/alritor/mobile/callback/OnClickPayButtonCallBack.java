package com.alritor.mobile.callback;

public interface OnClickPayButtonCallBack {
	/**
	 * Sends the clicked row's position, name, mid and id to the pay handler.
	 */
	void onClickPayButtonListener(int pos, String name, String mid, int id);
}
