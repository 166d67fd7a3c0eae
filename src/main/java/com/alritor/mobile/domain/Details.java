package com.alritor.mobile.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The reply of dlpTicketInfo.action. Passed on as the "details" extra, so it and its Friend and
 * Shop lists are serializable. isOwner is "true" when the member holds the ticket.
 */
public class Details implements Serializable {

	private int balance = 0;
	private String customerName = "";
	private String name = "";
	private String saleCost = "";
	private String preCost = "";
	private String resource = "";
	private String validTime = "";
	private String logoName = "";
	private String specialMsg = "";
	private String isOwner = "";
	private String accountId = "";
	public List<Friend> shareMemberList = new ArrayList<Friend>();
	public List<Shop> shopList = new ArrayList<Shop>();

	public Details() {
		super();
	}

	public int getBalance() {
		return balance;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getName() {
		return name;
	}

	public String getSaleCost() {
		return saleCost;
	}

	public String getPreCost() {
		return preCost;
	}

	public String getResource() {
		return resource;
	}

	public String getValidTime() {
		return validTime;
	}

	public String getLogoName() {
		return logoName;
	}

	public String getSpecialMsg() {
		return specialMsg;
	}

	public String getIsOwner() {
		return isOwner;
	}

	public String getAccountId() {
		return accountId;
	}
}
