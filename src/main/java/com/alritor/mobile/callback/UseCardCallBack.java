package com.alritor.mobile.callback;

public interface UseCardCallBack {
	/**
	 * Sends the chosen card's details; only facePrice is a number.
	 */
	void selectPayShop(String name, String url, String type, String bandType, Double facePrice, String cardNo,
			String cardType, String remark, String ruleLink, String orderNo);
}
