/*
 * Holds the values for three card tiers, experience, gold and diamond, each with a shop list, a
 * step counter, a text, an amount and a least-discount string in separate fields. The values are
 * mostly stored and returned as given. The exception is that each least-discount string also has a
 * numeric getter, which parses it and divides by ten. Nothing links the tiers, so callers fill and
 * read each one on its own.
 */
package com.alritor.mobile.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 多口袋手机客户端
 * @ClassName: OpenCardInitData
 * @description:开卡页面初始化信息的类
 */
public class OpenCardInitData {

	/**
	 * The shop lists are public and start empty. Code can use the field directly or go through the
	 * getter, and both reach the same list object.
	 */
	public List<Shop> experienceCardShopList=new ArrayList<Shop>();
	public List<Shop> goldCardShopList=new ArrayList<Shop>();
	public List<Shop> diamondCardShopList=new ArrayList<Shop>();
	
	/**
	 * Step counters start at 1. The setters accept any int and check no range.
	 */
	private int experienceCardStep=1;
	private int goldCardCardStep=1;
	private int diamondCardCardStep=1;
	
	private String experienceString="";
	private String goldCardCardString="";
	private String diamondCardCardString="";
	
	/**
	 * Amounts and least discounts are stored as text. Only the least discounts have a numeric
	 * form, which comes from the matching getter ending in Int.
	 */
	private String experienceAmount="";
	private String goldCardCardAmount="";
	private String diamondCardCardAmount="";
	
	private String experienceLeastDiscount="";
	private String goldCardCardLeastDiscount="";
	private String diamondCardCardLeastDiscount="";
	
	
	
	public int getExperienceCardStep() {
		return experienceCardStep;
	}

	public void setExperienceCardStep(int experienceCardStep) {
		this.experienceCardStep = experienceCardStep;
	}

	public int getGoldCardCardStep() {
		return goldCardCardStep;
	}

	public void setGoldCardCardStep(int goldCardCardStep) {
		this.goldCardCardStep = goldCardCardStep;
	}

	public int getDiamondCardCardStep() {
		return diamondCardCardStep;
	}

	public void setDiamondCardCardStep(int diamondCardCardStep) {
		this.diamondCardCardStep = diamondCardCardStep;
	}

	public String getExperienceString() {
		return experienceString;
	}

	public void setExperienceString(String experienceString) {
		this.experienceString = experienceString;
	}

	public String getGoldCardCardString() {
		return goldCardCardString;
	}

	public void setGoldCardCardString(String goldCardCardString) {
		this.goldCardCardString = goldCardCardString;
	}

	public String getDiamondCardCardString() {
		return diamondCardCardString;
	}

	public void setDiamondCardCardString(String diamondCardCardString) {
		this.diamondCardCardString = diamondCardCardString;
	}

	public String getExperienceAmount() {
		return experienceAmount;
	}

	public void setExperienceAmount(String experienceAmount) {
		this.experienceAmount = experienceAmount;
	}

	public String getGoldCardCardAmount() {
		return goldCardCardAmount;
	}

	public void setGoldCardCardAmount(String goldCardCardAmount) {
		this.goldCardCardAmount = goldCardCardAmount;
	}

	public String getDiamondCardCardAmount() {
		return diamondCardCardAmount;
	}

	public void setDiamondCardCardAmount(String diamondCardCardAmount) {
		this.diamondCardCardAmount = diamondCardCardAmount;
	}

	public String getExperienceLeastDiscount() {
		return experienceLeastDiscount;
	}
	
	/**
	 * Parses the stored text and divides by ten, so "85" gives 8.5 and "9.5" gives 0.95. Any text
	 * that Double.parseDouble rejects, including null, is caught and gives 0.0, which callers
	 * cannot tell apart from a stored "0".
	 */
	public Double getExperienceLeastDiscountInt() {
		Double temp=0.0;
		try{
			temp=Double.parseDouble(experienceLeastDiscount)/10 ;
		}catch(Exception e){
			
		}
		return temp;
	}

	public void setExperienceLeastDiscount(String experienceLeastDiscount) {
		this.experienceLeastDiscount = experienceLeastDiscount;
	}

	public String getGoldCardCardLeastDiscount() {
		return goldCardCardLeastDiscount;
	}
	/**
	 * Same parse-and-divide rule for the gold tier: "70" gives 7.0, and text that does not parse
	 * gives 0.0.
	 */
	public Double getGoldCardCardLeastDiscountInt() {
		Double temp=0.0;
		try{
			temp=Double.parseDouble(goldCardCardLeastDiscount)/10 ;
		}catch(Exception e){
			
		}
		return temp;
	}

	public void setGoldCardCardLeastDiscount(String goldCardCardLeastDiscount) {
		this.goldCardCardLeastDiscount = goldCardCardLeastDiscount;
	}

	public String getDiamondCardCardLeastDiscount() {
		return diamondCardCardLeastDiscount;
	}
	/**
	 * Same rule for the diamond tier: "60" gives 6.0, and text that does not parse gives 0.0.
	 */
	public Double getDiamondCardCardLeastDiscountInt() {
		Double temp=0.0;
		try{
			temp=Double.parseDouble(diamondCardCardLeastDiscount)/10 ;
		}catch(Exception e){
			
		}
		return temp;
	}

	public void setDiamondCardCardLeastDiscount(String diamondCardCardLeastDiscount) {
		this.diamondCardCardLeastDiscount = diamondCardCardLeastDiscount;
	}

	public List<Shop> getExperienceCardShopList() {
		return experienceCardShopList;
	}

	/**
	 * Replaces the list reference instead of copying into the list. A list taken earlier from the
	 * getter or field is no longer this object's list, and passing null makes the getter return
	 * null.
	 */
	public void setExperienceCardShopList(List<Shop> experienceCardShopList) {
		this.experienceCardShopList = experienceCardShopList;
	}

	public List<Shop> getGoldCardShopList() {
		return goldCardShopList;
	}

	public void setGoldCardShopList(List<Shop> goldCardShopList) {
		this.goldCardShopList = goldCardShopList;
	}

	public List<Shop> getDiamondCardShopList() {
		return diamondCardShopList;
	}

	public void setDiamondCardShopList(List<Shop> diamondCardShopList) {
		this.diamondCardShopList = diamondCardShopList;
	}

}
