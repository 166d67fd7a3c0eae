/*
 * Holds one trade record as text fields, each defaulting to empty. The thirteen-argument
 * constructor fills the descriptive fields: the card, trade, product and ticket types and their
 * descriptions, the status fields, create time, name and amount. A separate group of setters fills
 * card id, request id, shop number, ticket account id and rule id after construction. Getters
 * expose the trade type, product type, status, time, description, name, amount, request id, shop
 * number, rule id and type.
 */
package com.alritor.mobile.domain;

/**
 * A trade record of queryPersonalTradeDlp.action, also the reply of queryDlpPurchaseResult.action
 * (which fills type: "CARD" or another product).
 */
public class Record {

	private String cardType = "";
	private String tradeType = "";
	private String productType = "";
	private String trxStatus = "";
	private String createTime = "";
	private String tradeTypeDesc = "";
	private String ticketTypeStrDesc = "";
	private String ticketType = "";
	private String name = "";
	private String amount = "";
	private String cardTypeDesc = "";
	private String cardStatus = "";
	private String ticketStatus = "";
	private String cardId = "";
	private String requestId = "";
	private String shopNo = "";
	private String ticketAccountId = "";
	private String ruleId = "";
	private String type = "";

	/**
	 * Leaves every field as empty text, for records whose fields are filled afterwards.
	 */
	public Record() {
		super();
	}

	/**
	 * cardId, requestId, shopNo, ticketAccountId and ruleId stay empty until their setters run,
	 * and type keeps its empty default.
	 */
	public Record(String cardType, String tradeType, String productType, String trxStatus,
			String createTime, String tradeTypeDesc, String ticketTypeStrDesc,
			String ticketType, String name, String amount, String cardTypeDesc,
			String cardStatus, String ticketStatus) {
		super();
		this.cardType = cardType;
		this.tradeType = tradeType;
		this.productType = productType;
		this.trxStatus = trxStatus;
		this.createTime = createTime;
		this.tradeTypeDesc = tradeTypeDesc;
		this.ticketTypeStrDesc = ticketTypeStrDesc;
		this.ticketType = ticketType;
		this.name = name;
		this.amount = amount;
		this.cardTypeDesc = cardTypeDesc;
		this.cardStatus = cardStatus;
		this.ticketStatus = ticketStatus;
	}

	public String getTradeType() {
		return tradeType;
	}

	public String getProductType() {
		return productType;
	}

	public String getTrxStatus() {
		return trxStatus;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getTradeTypeDesc() {
		return tradeTypeDesc;
	}

	public String getName() {
		return name;
	}

	public String getAmount() {
		return amount;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getShopNo() {
		return shopNo;
	}

	public String getRuleId() {
		return ruleId;
	}

	public String getType() {
		return type;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setShopNo(String shopNo) {
		this.shopNo = shopNo;
	}

	public void setTicketAccountId(String ticketAccountId) {
		this.ticketAccountId = ticketAccountId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}
}
