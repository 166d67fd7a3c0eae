/*
 * Plain holder for one single-brand ticket: six text values, set all at once by the full
 * constructor or one at a time after the empty one. Unlike most classes here, it does not
 * implement Serializable.
 */
package com.alritor.mobile.domain;

/**
 * 多口袋手机客户端
 * @ClassName: ShopTicket
 * @description: 单品牌优惠券
 */
public class ShopTicket {

	private String name="";
	private String logoName="";
	private String balance="";
	private String ruleId="";
	private String preCost="";
	private String saleCost="";
	
	public ShopTicket(){}
	
	/**
	 * Stores the arguments as given, so a null argument replaces the empty-string default.
	 */
	public ShopTicket(String name,String logoName,String balance,String ruleId,String preCost,String saleCost){
		this.name=name;
		this.logoName=logoName;
		this.balance=balance;
		this.ruleId=ruleId;
		this.preCost=preCost;
		this.saleCost=saleCost;
		
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogoName() {
		return logoName;
	}

	public void setLogoName(String logoName) {
		this.logoName = logoName;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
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

}
