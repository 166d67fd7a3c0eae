package com.alritor.mobile.callback;

import android.app.Dialog;

public interface DialogOnClick {
	/**
	 * Id of the clicked button (a view id, or 0 to 2 for the pay choices of
	 * UseTicketDialog.showSelectPay), plus the dialog it came from.
	 */
	void onClickListener(int id, Dialog dialog);
}
