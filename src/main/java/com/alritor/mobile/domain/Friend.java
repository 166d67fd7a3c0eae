/*
 * Holds one member's profile as text fields plus two lists of head-image URLs. The four-argument
 * constructor sets id, nick name, mobile and head URL, and the setters fill the remaining text
 * fields. The list getters return the live lists rather than copies, so anything added through
 * them changes this Friend.
 */
package com.alritor.mobile.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A member as listed by wealthRank.action and wealthLeaders.action "rank", Details.shareMemberList
 * and MyOrganization's memberList. The head-url lists start empty, because
 * requestPersonalInfo adds to them on a fresh Friend.
 */
public class Friend implements Serializable {

	private String id = "";
	private String nickName = "";
	private String mobile = "";
	private String headUrl = "";
	private String wealth = "";
	private String balance = "";
	private String distance = "";
	private String purchased = "";
	/**
	 * Starts as an empty list rather than null, so callers can add to it on a freshly built
	 * Friend.
	 */
	private List<String> bigheadUrlList = new ArrayList<String>();
	private List<String> smallheadUrlList = new ArrayList<String>();

	public Friend() {
		super();
	}

	/**
	 * Leaves wealth, balance, distance and purchased as empty text.
	 */
	public Friend(String id, String nickName, String mobile, String headUrl) {
		super();
		this.id = id;
		this.nickName = nickName;
		this.mobile = mobile;
		this.headUrl = headUrl;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getMobile() {
		return mobile;
	}

	public String getNickName() {
		return nickName;
	}

	public String getWealth() {
		return wealth;
	}

	public String getBalance() {
		return balance;
	}

	public List<String> getBigheadUrlList() {
		return bigheadUrlList;
	}

	public List<String> getSmallheadUrlList() {
		return smallheadUrlList;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setPurchased(String purchased) {
		this.purchased = purchased;
	}

	public void setWealth(String wealth) {
		this.wealth = wealth;
	}
}
