package com.alritor.mobile.domain;

import java.io.Serializable;

/**
 * A shop a ticket can be used at: PurchaseTicketDetail.shopList, Details.shopList and
 * MyTicket.shopList. discount is the rate paid, e.g. "0.85".
 */
public class Shop implements Serializable {

	private String shopName = "";
	private String address = "";
	private String distance = "";
	private String logoName = "";
	private String phone = "";
	private String shopNo = "";
	private String discount = "";

	public String getShopName() {
		return shopName;
	}

	public String getAddress() {
		return address;
	}

	public String getDistance() {
		return distance;
	}

	public String getLogoName() {
		return logoName;
	}

	public String getPhone() {
		return phone;
	}

	public String getShopNo() {
		return shopNo;
	}

	/**
	 * discount as a number (e.g. "0.85" gives 0.85); text that does not parse gives 1.0, no discount.
	 */
	public double getDiscountDouble() {
		try {
			return Double.parseDouble(discount);
		} catch (Exception e) {
			return 1.0;
		}
	}

}
