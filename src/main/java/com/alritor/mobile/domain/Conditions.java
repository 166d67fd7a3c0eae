/*
 * Holds a set of order and card values as plain mutable fields, plus two public lists of Shop and
 * Friend entries. Every String field starts as an empty string and every int as zero, so an object
 * built with the no-argument constructor returns no nulls until a setter stores one. Callers
 * either build it empty and fill it through setters, or pass sixteen values at once and set the
 * rest afterwards. There is no validation or derived logic; each getter returns exactly what was
 * last stored.
 */
package com.alritor.mobile.domain;

import java.util.ArrayList;
import java.util.List;

public class Conditions {

	private String myPurchased = ""; //团购用的
	private String accountAmount = ""; //订单金额
	private String accountBalance = "";  //精彩卡   可用余额
	private String status = ""; //      订单状态     PAYING(支付中|未出结算单)     PAID(已付款)	CARD_VERIFIED(精彩卡支付完成) B 精彩卡支付失败 
	private String type = "";  //订单类型       TICKET：精彩卡支付或抵金券支付       CONSUMPTION消费金              CASH现金             NONE： 支付未成功
	private String quantity = ""; //数量
	private String cardType = "";//   GOLD(黄金卡), PLATINUM(铂金卡), SILVER(白银卡),
	private String purchased = "";
	private String msg = "";
	/**
	 * lockedAmount is the only amount kept as an int; the other amounts are strings, and callers
	 * must parse them themselves before any arithmetic.
	 */
	private int   lockedAmount = 0;
	private String buyingMemberNum = ""; //房间号
	
	private   String         newMsg          = "";       //被锁定时的"文本信息"内容
	private   String         specialMsg      = "";       //是否打开  "请选择支付方式 "窗口   CONTINUE (是)  CANCEL  (否)
	/**
	 * least, highest and step start at 0 and change only through the full constructor or their
	 * setters.
	 */
	private int least = 0;
	private int highest = 0;
	private int step = 0;
	/**
	 * remainTime and cardId are not parameters of the full constructor, so they stay empty until
	 * setRemainTime or setCardId is called.
	 */
	private String remainTime = ""; 
	private String cardId = "";
	
	
	
	//餐费交流用
	public  List<Shop>         customsList        = new ArrayList<Shop>();

	//拼桌模块用
	public  List<Friend>         friendList        = new ArrayList<Friend>();
	
	
	public Conditions() {
		super();
	}

	



	/**
	 * Stores the sixteen arguments in order without checks; a null argument replaces the
	 * empty-string default, so its getter can then return null. remainTime, cardId and both lists
	 * keep their defaults.
	 */
	public Conditions(String myPurchased, String accountAmount,
			String accountBalance, String status, String type,
			String quantity, String cardType, String purchased, String msg,
			int lockedAmount, String buyingMemberNum, String newMsg,
			String specialMsg, int least, int highest, int step) {
		super();
		this.myPurchased = myPurchased;
		this.accountAmount = accountAmount;
		this.accountBalance = accountBalance;
		this.status = status;
		this.type = type;
		this.quantity = quantity;
		this.cardType = cardType;
		this.purchased = purchased;
		this.msg = msg;
		this.lockedAmount = lockedAmount;
		this.buyingMemberNum = buyingMemberNum;
		this.newMsg = newMsg;
		this.specialMsg = specialMsg;
		this.least = least;
		this.highest = highest;
		this.step = step;
	}





	public String getBuyingMemberNum() {
		return buyingMemberNum;
	}

	public void setBuyingMemberNum(String buyingMemberNum) {
		this.buyingMemberNum = buyingMemberNum;
	}

	public String getMyPurchased() {
		return myPurchased;
	}

	public void setMyPurchased(String myPurchased) {
		this.myPurchased = myPurchased;
	}

	public String getAccountAmount() {
		return accountAmount;
	}

	public void setAccountAmount(String accountAmount) {
		this.accountAmount = accountAmount;
	}

	public String getAccountBalance() {
		return accountBalance;
	}

	public void setAccountBalance(String accountBalance) {
		this.accountBalance = accountBalance;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getPurchased() {
		return purchased;
	}

	public void setPurchased(String purchased) {
		this.purchased = purchased;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getLockedAmount() {
		return lockedAmount;
	}

	public void setLockedAmount(int lockedAmount) {
		this.lockedAmount = lockedAmount;
	}

	public String getNewMsg() {
		return newMsg;
	}




	public void setNewMsg(String newMsg) {
		this.newMsg = newMsg;
	}




	public String getSpecialMsg() {
		return specialMsg;
	}




	public void setSpecialMsg(String specialMsg) {
		this.specialMsg = specialMsg;
	}




	public int getLeast() {
		return least;
	}




	public void setLeast(int least) {
		this.least = least;
	}




	public int getHighest() {
		return highest;
	}




	public void setHighest(int highest) {
		this.highest = highest;
	}




	public int getStep() {
		return step;
	}




	public void setStep(int step) {
		this.step = step;
	}




	/**
	 * Returns the live list, not a copy, so adding to the result changes this object's contents.
	 */
	public List<Shop> getCustomsList() {
		return customsList;
	}




	/**
	 * Replaces the list reference; a later getCustomsList returns this exact object, or null if
	 * null was passed.
	 */
	public void setCustomsList(List<Shop> customsList) {
		this.customsList = customsList;
	}




	public List<Friend> getFriendList() {
		return friendList;
	}




	/**
	 * Same replacement rule as setCustomsList: the passed list, including null, is what
	 * getFriendList returns.
	 */
	public void setFriendList(List<Friend> friendList) {
		this.friendList = friendList;
	}




	public String getCardId() {
		return cardId;
	}




	public void setCardId(String cardId) {
		this.cardId = cardId;
	}




	public String getRemainTime() {
		return remainTime;
	}




	public void setRemainTime(String remainTime) {
		this.remainTime = remainTime;
	}


	
	
	

}
