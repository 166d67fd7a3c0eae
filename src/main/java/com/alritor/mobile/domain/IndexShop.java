/*
 * Holds one shop listing as strings, floats and ints, and is Serializable so it can be passed as a
 * whole. Strings default to empty and numbers to zero. The sixteen-argument constructor fills most
 * fields, while ruleIds and consumerDiscount are set only through setters.
 * getConsumerDiscountDouble is the one method with logic: it turns the string consumerDiscount
 * into a number and falls back to 0.0 when that fails.
 */
package com.alritor.mobile.domain;

import java.io.Serializable;

public class IndexShop implements Serializable {

	private String shopType = "";
	private String shopId = "";
	private String shopName = "";
	private String logoAddress = "";
	private String distance = "";
	private String shopNumber = "";
	private String favorite = "";
	/**
	 * discount, timeLimitedDiscount and organizationDiscount are floats starting at 0, while
	 * consumerDiscount below is a string that is read as a number only through
	 * getConsumerDiscountDouble.
	 */
	private float discount = 0;
	private String type = "";
	private String isTimeLimited = "";
	private float timeLimitedDiscount = 0;
	private String timeLimitedText = "";
	private float organizationDiscount = 0;

	/**
	 * These counts start at 0 and are plain ints with no range check.
	 */
	private int myTicketsNumebr = 0;
	private int ticketRulesNumber = 0;
	private String ticketId = "";
	/**
	 * ruleIds is kept as one string and is not parsed here.
	 */
	private String ruleIds = "";
	private String consumerDiscount = "";

	public IndexShop() {
		super();
	}

	/**
	 * Copies the sixteen arguments in declared order; ruleIds and consumerDiscount are not
	 * parameters and remain empty, so getConsumerDiscountDouble returns 0.0 for an object built
	 * only this way.
	 */
	public IndexShop(String shopType, String shopId, String shopName,
			String logoAddress, String distance, String shopNumber,
			String favorite, float discount, String type, String isTimeLimited,
			float timeLimitedDiscount, String timeLimitedText,
			float organizationDiscount, int myTicketsNumebr,
			int ticketRulesNumber, String ticketId) {
		super();
		this.shopType = shopType;
		this.shopId = shopId;
		this.shopName = shopName;
		this.logoAddress = logoAddress;
		this.distance = distance;
		this.shopNumber = shopNumber;
		this.favorite = favorite;
		this.discount = discount;
		this.type = type;
		this.isTimeLimited = isTimeLimited;
		this.timeLimitedDiscount = timeLimitedDiscount;
		this.timeLimitedText = timeLimitedText;
		this.organizationDiscount = organizationDiscount;
		this.myTicketsNumebr = myTicketsNumebr;
		this.ticketRulesNumber = ticketRulesNumber;
		this.ticketId = ticketId;
	}

	public String getConsumerDiscount() {
		return consumerDiscount;
	}
	
	/**
	 * Parses consumerDiscount with Double.parseDouble, which trims surrounding whitespace: "8.5"
	 * gives 8.5 and " 9 " gives 9.0. The empty default throws NumberFormatException and null
	 * throws NullPointerException; the catch takes any exception and returns 0.0, so the result is
	 * never null and an unparsable value looks the same as a real 0.
	 */
	public Double getConsumerDiscountDouble() {
		Double consumerDiscountDouble = 0.0;
		try{
			consumerDiscountDouble = Double.parseDouble(consumerDiscount);
		}catch(Exception e){
			consumerDiscountDouble = 0.0;
		}
		return consumerDiscountDouble;
	}

	/**
	 * Stores the raw string; nothing is parsed until getConsumerDiscountDouble is called, so any
	 * text is accepted here.
	 */
	public void setConsumerDiscount(String consumerDiscount) {
		this.consumerDiscount = consumerDiscount;
	}

	public String getRuleIds() {
		return ruleIds;
	}

	public void setRuleIds(String ruleIds) {
		this.ruleIds = ruleIds;
	}

	public String getShopType() {
		return shopType;
	}

	public void setShopType(String shopType) {
		this.shopType = shopType;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getLogoAddress() {
		return logoAddress;
	}

	public void setLogoAddress(String logoAddress) {
		this.logoAddress = logoAddress;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getShopNumber() {
		return shopNumber;
	}

	public void setShopNumber(String shopNumber) {
		this.shopNumber = shopNumber;
	}

	public String getFavorite() {
		return favorite;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	public float getDiscount() {
		return discount;
	}

	public void setDiscount(float discount) {
		this.discount = discount;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIsTimeLimited() {
		return isTimeLimited;
	}

	public void setIsTimeLimited(String isTimeLimited) {
		this.isTimeLimited = isTimeLimited;
	}

	public float getTimeLimitedDiscount() {
		return timeLimitedDiscount;
	}

	public void setTimeLimitedDiscount(float timeLimitedDiscount) {
		this.timeLimitedDiscount = timeLimitedDiscount;
	}

	public String getTimeLimitedText() {
		return timeLimitedText;
	}

	public void setTimeLimitedText(String timeLimitedText) {
		this.timeLimitedText = timeLimitedText;
	}

	public float getOrganizationDiscount() {
		return organizationDiscount;
	}

	public void setOrganizationDiscount(float organizationDiscount) {
		this.organizationDiscount = organizationDiscount;
	}

	public int getMyTicketsNumebr() {
		return myTicketsNumebr;
	}

	public void setMyTicketsNumebr(int myTicketsNumebr) {
		this.myTicketsNumebr = myTicketsNumebr;
	}

	public int getTicketRulesNumber() {
		return ticketRulesNumber;
	}

	public void setTicketRulesNumber(int ticketRulesNumber) {
		this.ticketRulesNumber = ticketRulesNumber;
	}

	public String getTicketId() {
		return ticketId;
	}

	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

}
