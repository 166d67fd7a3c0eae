/*
 * Declares one callback method with no arguments and no result.
 */
package com.alritor.mobile.callback;

public interface OnScrollCallBack {
	void onScrollBottomCallBack();
}
