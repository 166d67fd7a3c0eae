/*
 * Serializable holder for one shop's logo name, name, costs and shop number, all kept as text. The
 * only constructor takes all five values, and each can be replaced later through its setter.
 */
package com.alritor.mobile.domain;

import java.io.Serializable;

public class OrganizationShop implements Serializable{

	private String logoName="";
	private String name="";
	private String saleCost="";
	private String preCost="";
	private String shopNo="";
	
	/**
	 * Stores the arguments as given, so a null argument replaces the empty-string default.
	 */
	public OrganizationShop(String logoName,String name,String saleCost,String preCost,String shopNo){
		this.logoName=logoName;
		this.name=name;
		this.saleCost=saleCost;
		this.preCost=preCost;
		this.shopNo=shopNo;
	}

	public String getLogoName() {
		return logoName;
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

	public String getSaleCost() {
		return saleCost;
	}

	public void setSaleCost(String saleCost) {
		this.saleCost = saleCost;
	}

	public String getPreCost() {
		return preCost;
	}

	public void setPreCost(String preCost) {
		this.preCost = preCost;
	}

	public String getShopNo() {
		return shopNo;
	}

	public void setShopNo(String shopNo) {
		this.shopNo = shopNo;
	}
	
	
}
