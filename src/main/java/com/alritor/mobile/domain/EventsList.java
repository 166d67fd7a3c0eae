/*
 * Holds one entry of descriptive strings plus a public list of ShopInfo objects, and is
 * Serializable so it can be passed as a whole. All strings start empty; the six-argument
 * constructor fills the descriptive fields, while awardAmount and realAmount are set only through
 * their setters.
 */
package com.alritor.mobile.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EventsList implements Serializable {
	private String ruleId = "";
	private String cardType = "";
	private String title = "";
	private String explanation = "";
	private String discount = "";
	private String isFull = "";
	/**
	 * shopInfoList is public and has no accessor; callers read and fill it directly, and it starts
	 * as an empty list.
	 */
	public  List<ShopInfo>			shopInfoList	= new ArrayList<ShopInfo>();
	private	String					awardAmount		= "";
	private	String					realAmount		= "";

	public EventsList() {
		super();
	}

	/**
	 * Copies the six arguments as given; shopInfoList stays empty and both amounts stay empty
	 * strings.
	 */
	public EventsList(String ruleId, String cardType, String title,
			String explanation, String discount, String isFull) {
		super();
		this.ruleId = ruleId;
		this.cardType = cardType;
		this.title = title;
		this.explanation = explanation;
		this.discount = discount;
		this.isFull = isFull;
	}

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getExplanation() {
		return explanation;
	}

	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	/**
	 * isFull is kept as a string, not a boolean, so any comparison against it is up to the caller.
	 */
	public String getIsFull() {
		return isFull;
	}

	public void setIsFull(String isFull) {
		this.isFull = isFull;
	}

	public String getAwardAmount() {
		return awardAmount;
	}

	public void setAwardAmount(String awardAmount) {
		this.awardAmount = awardAmount;
	}

	public String getRealAmount() {
		return realAmount;
	}

	public void setRealAmount(String realAmount) {
		this.realAmount = realAmount;
	}

	
}
