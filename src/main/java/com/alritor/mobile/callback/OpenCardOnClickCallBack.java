/*
 * Declares one callback that receives a position and a CheckBox.
 */
package com.alritor.mobile.callback;

import android.widget.CheckBox;

public interface OpenCardOnClickCallBack {
	void onClick(int pos, CheckBox checkBox);
}
