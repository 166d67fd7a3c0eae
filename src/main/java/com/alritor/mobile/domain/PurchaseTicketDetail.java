/*
 * Serializable holder for one ticket's details: nine text fields plus a list of shops, with
 * nothing computed from them. It can be built empty and filled through setters, or built in one
 * step. That one step sets every field except the special message, which only its setter changes.
 */
package com.alritor.mobile.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 多口袋手机客户端
 * @ClassName: PurchaseTicketDetail
 * @description: 优惠券详情信息的类
 */
public class PurchaseTicketDetail implements Serializable{

	private String logoName="";
	private String name="";
	private String preCost="";
	private String saleCost="";
	private String validTime="";
	private String newMsg="";
	private String balance="";
	private String customerName="";
	private String specialMsg="";
	
	/**
	 * The text fields start as empty strings, but the shop list has no default. After the
	 * no-argument constructor it stays null until setShopList runs.
	 */
	private List<Shop> shopList;
	
	public PurchaseTicketDetail(){}
	
	/**
	 * The list is kept by reference, so later changes to the caller's list show up here.
	 */
	public PurchaseTicketDetail(String logoName,String name,String preCost,String saleCost,String validTime,String newMsg,String balance,String customerName,List<Shop> shopList){
		this.logoName=logoName;
		this.name=name;
		this.preCost=preCost;
		this.saleCost=saleCost;
		this.validTime=validTime;
		this.newMsg=newMsg;
		this.balance=balance;
		this.customerName=customerName;
		this.shopList=shopList;
	}

	

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getLogoName() {
		return logoName;
	}

	public String getSpecialMsg() {
		return specialMsg;
	}

	public void setSpecialMsg(String specialMsg) {
		this.specialMsg = specialMsg;
	}

	public void setLogoName(String logoName) {
		this.logoName = logoName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPreCost() {
		return preCost;
	}

	public void setPreCost(String preCost) {
		this.preCost = preCost;
	}

	public String getSaleCost() {
		return saleCost;
	}

	public void setSaleCost(String saleCost) {
		this.saleCost = saleCost;
	}

	public String getValidTime() {
		return validTime;
	}

	public void setValidTime(String validTime) {
		this.validTime = validTime;
	}

	public String getNewMsg() {
		return newMsg;
	}

	public void setNewMsg(String newMsg) {
		this.newMsg = newMsg;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public List<Shop> getShopList() {
		return shopList;
	}

	public void setShopList(List<Shop> shopList) {
		this.shopList = shopList;
	}
	
	
}
