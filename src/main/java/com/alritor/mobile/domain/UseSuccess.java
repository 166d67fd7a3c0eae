/*
 * Holds the text fields of one transaction-success message, with nothing computed or validated, so
 * each getter returns the last value stored. The seven-argument constructor covers the core
 * transaction values, while the ticket fields and the rpGot and rpAmount fields are filled only
 * through setters.
 */
package com.alritor.mobile.domain;

/**
 * 多口袋手机客户端
 * @ClassName: UseSuccess
 * @description: 交易成功消息的实体类
 */
public class UseSuccess {

	/**
	 * All fields start as empty strings, so an unset value reads as "" rather than null.
	 */
	private String amount="";
	private String requestId="";
	private String shopName="";
	private String trxTime="";
	private String saved="";
	private String realAmount="";
	private String productType="";
	/**
	 * ticketName, ticketAmount, rpGot and rpAmount are set by neither constructor and keep their
	 * empty defaults unless a setter runs.
	 */
	private String ticketName="";
	private String ticketAmount="";
	private String rpGot="";
	private String rpAmount="";
	
	public UseSuccess(){}
	
	/**
	 * Stores the arguments as given, so a null argument replaces the empty default.
	 */
	public UseSuccess(String amount,String requestId,String shopName,String trxTime,String saved,String realAmount,String productType){
		this.amount=amount;
		this.requestId=requestId;
		this.shopName=shopName;
		this.trxTime=trxTime;
		this.saved=saved;
		this.realAmount=realAmount;
		this.productType=productType;
	}

	public String getTicketName() {
		return ticketName;
	}

	public void setTicketName(String ticketName) {
		this.ticketName = ticketName;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getTrxTime() {
		return trxTime;
	}

	public void setTrxTime(String trxTime) {
		this.trxTime = trxTime;
	}

	public String getSaved() {
		return saved;
	}

	public void setSaved(String saved) {
		this.saved = saved;
	}

	public String getRealAmount() {
		return realAmount;
	}

	public void setRealAmount(String realAmount) {
		this.realAmount = realAmount;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getTicketAmount() {
		return ticketAmount;
	}

	public void setTicketAmount(String ticketAmount) {
		this.ticketAmount = ticketAmount;
	}

	public String getRpGot() {
		return rpGot;
	}

	public void setRpGot(String rpGot) {
		this.rpGot = rpGot;
	}

	public String getRpAmount() {
		return rpAmount;
	}

	public void setRpAmount(String rpAmount) {
		this.rpAmount = rpAmount;
	}
	
	
}
