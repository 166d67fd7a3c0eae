/*
 * Serializable record of one receipt entry, made only of text fields. Nothing is computed or
 * checked, so each getter returns exactly what was last stored. It can be built empty or with a
 * partial constructor and then completed through setters.
 */
package com.alritor.mobile.domain;

import java.io.Serializable;

/**
 * 多口袋手机客户端
 * @ClassName: SmallTicket
 * @description: 小票信息单条
 */
public class SmallTicket implements Serializable{

	/**
	 * All fields start as empty strings and are never parsed here, so times, grades and balances
	 * are whatever text the caller supplied.
	 */
	private String consumerGrade="";
	private String trxTime="";
	private String shopName="";
	private String cardType="";
	private String accountOwnerName="";
	/**
	 * Kept as text, so an ownership check compares strings.
	 */
	private String isOwner="";//查看的票据是否属于当前用户
	private String requestId="";
	private String headUrl="";
	private String memberName="";
	private String ownerHeadUrl="";//拥有者的头像
	/**
	 * amount and accountBalance are text, so any arithmetic on them needs parsing by the caller.
	 */
	private String amount="";
	private String ticketName="";
	private String remark="";
	private String accountBalance="";
	
	/**
	 * Leaves every field empty so it can be filled through setters.
	 */
	public SmallTicket(){}
	
	/**
	 * Fills seven fields. Head URL, member name, owner head URL, amount, ticket name, remark and
	 * account balance keep their empty defaults until set.
	 */
	public SmallTicket(String consumerGrade,String trxTime,String shopName,String cardType,String accountOwnerName,String isOwner,String requestId){
		this.consumerGrade=consumerGrade;
		this.trxTime=trxTime;
		this.shopName=shopName;
		this.cardType=cardType;
		this.accountOwnerName=accountOwnerName;
		this.isOwner=isOwner;
		this.requestId=requestId;
	}

	public String getConsumerGrade() {
		return consumerGrade;
	}
	

	public String getTicketName() {
		return ticketName;
	}

	public void setTicketName(String ticketName) {
		this.ticketName = ticketName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getOwnerHeadUrl() {
		return ownerHeadUrl;
	}

	public void setOwnerHeadUrl(String ownerHeadUrl) {
		this.ownerHeadUrl = ownerHeadUrl;
	}

	public void setConsumerGrade(String consumerGrade) {
		this.consumerGrade = consumerGrade;
	}

	public String getTrxTime() {
		return trxTime;
	}

	public void setTrxTime(String trxTime) {
		this.trxTime = trxTime;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getAccountOwnerName() {
		return accountOwnerName;
	}

	public void setAccountOwnerName(String accountOwnerName) {
		this.accountOwnerName = accountOwnerName;
	}
	

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getIsOwner() {
		return isOwner;
	}

	public void setIsOwner(String isOwner) {
		this.isOwner = isOwner;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAccountBalance() {
		return accountBalance;
	}

	public void setAccountBalance(String accountBalance) {
		this.accountBalance = accountBalance;
	}
	
	
}
