package com.alritor.mobile.callback;

import android.app.Dialog;

public interface DialogOnClick {
	/**
	 * Position of the clicked choice, plus the dialog it came from.
	 */
	void onClickListener(int position, Dialog dialog);
}
