/*
 * Declares one callback method that receives an int position.
 */
package com.alritor.mobile.callback;

public interface OnClickCallBack {
	void onClickView(int pos);
}
