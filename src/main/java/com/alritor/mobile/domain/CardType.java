/*
 * Holds one ticket type's fields as text, all set through the constructor. ownerMobile is the only
 * field that can change afterwards, through its setter, and it stays empty text until that is
 * called.
 */
package com.alritor.mobile.domain;

/**
 * Built from dlpMyTicketList.action by requestTicketTypeList.
 */
public class CardType {

	private String id = "";
	private String isExpired = "";
	private String balance = "";
	private String shareMsg = "";
	private String customerName = "";
	private String logoName = "";
	private String name = "";
	private String ownerMobile = "";

	public CardType(String id, String isExpired, String balance, String shareMsg,
			String customerName, String logoName, String name) {
		super();
		this.id = id;
		this.isExpired = isExpired;
		this.balance = balance;
		this.shareMsg = shareMsg;
		this.customerName = customerName;
		this.logoName = logoName;
		this.name = name;
	}

	public void setOwnerMobile(String ownerMobile) {
		this.ownerMobile = ownerMobile;
	}
}
