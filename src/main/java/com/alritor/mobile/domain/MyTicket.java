package com.alritor.mobile.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One held ticket of dlpMyTicket.action "myTicketList" (and ShopTicketList.myTicketList); cached
 * with FileHelper. balance is the number of tickets left, as text.
 */
public class MyTicket implements Serializable {

	private String id = "";
	private String balance = "";
	private String customerName = "";
	private String name = "";
	private String resource = "";
	private String logoName = "";
	private List<Shop> shopList = new ArrayList<Shop>();

	public String getId() {
		return id;
	}

	public String getBalance() {
		return balance;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getName() {
		return name;
	}

	public String getResource() {
		return resource;
	}

	public String getLogoName() {
		return logoName;
	}

	public List<Shop> getShopList() {
		return shopList;
	}
}
