/*
 * Declares one callback that receives a position and a string value.
 */
package com.alritor.mobile.callback;

public interface OnClickitemButtonCallBack {
	void OnClickitemButtonListener(int pos, String value);
}
