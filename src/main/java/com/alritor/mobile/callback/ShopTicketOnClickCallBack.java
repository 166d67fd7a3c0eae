/*
 * Gets the row position, the action type and the quantity text from ShopTicketAdapter clicks.
 */
package com.alritor.mobile.callback;

public interface ShopTicketOnClickCallBack {
	void onClickView(int pos, int type, String count);
}
