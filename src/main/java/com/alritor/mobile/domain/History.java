/*
 * Holds one history row as eight string fields, and is Serializable so rows can be passed as a
 * whole. The three argument constructors take the first four, six or eight fields in declared
 * order; any field a constructor does not take keeps its empty-string default. Setters let a row
 * built with fewer arguments be completed later.
 */
package com.alritor.mobile.domain;

import java.io.Serializable;

public class History implements Serializable {
	private String	desc			= "";
	/**
	 * amount and the other money values are strings, so the caller must parse them before any
	 * arithmetic.
	 */
	private String	amount			= "";
	private String	createTime		= "";
	private String	historyId		= "";
	private String	returnFee		= "";
	private String	type			= "";
	private String	tickekAmount	= "";
	private String	cardBalance		= "";	// 周边 剩余 卡几分

	/**
	 * Leaves all eight fields as empty strings.
	 */
	public History() {
	}

	/**
	 * Sets the first four fields; returnFee, type, tickekAmount and cardBalance stay empty.
	 */
	public History(String desc, String amount, String createTime, String historyId) {
		super();
		this.desc = desc;
		this.amount = amount;
		this.createTime = createTime;
		this.historyId = historyId;
	}

	/**
	 * Adds returnFee and type to the four-argument form; tickekAmount and cardBalance stay empty.
	 */
	public History(String desc, String amount, String createTime, String historyId, String returnFee, String type) {
		super();
		this.desc = desc;
		this.amount = amount;
		this.createTime = createTime;
		this.historyId = historyId;
		this.returnFee = returnFee;
		this.type = type;
	}

	/**
	 * Sets every field; null arguments are stored as they are and override the empty defaults.
	 */
	public History(String desc, String amount, String createTime, String historyId, String returnFee, String type, String tickekAmount, String cardBalance) {
		super();
		this.desc = desc;
		this.amount = amount;
		this.createTime = createTime;
		this.historyId = historyId;
		this.returnFee = returnFee;
		this.type = type;
		this.tickekAmount = tickekAmount;
		this.cardBalance = cardBalance;
	}

	public String getReturnFee() {
		return returnFee;
	}

	public void setReturnFee(String returnFee) {
		this.returnFee = returnFee;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getHistoryId() {
		return historyId;
	}

	public void setHistoryId(String historyId) {
		this.historyId = historyId;
	}

	public String getTickekAmount() {
		return tickekAmount;
	}

	public void setTickekAmount(String tickekAmount) {
		this.tickekAmount = tickekAmount;
	}

	public String getCardBalance() {
		return cardBalance;
	}

	public void setCardBalance(String cardBalance) {
		this.cardBalance = cardBalance;
	}

}
