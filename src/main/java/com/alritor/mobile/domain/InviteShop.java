/*
 * Read-only holder for one invitable shop: shop name, name, logo name and rule id, all text that
 * defaults to empty.
 */
package com.alritor.mobile.domain;

/**
 * One entry of dlpInviteShopList.action "shopList".
 */
public class InviteShop {

	private String shopName = "";
	private String name = "";
	private String logoName = "";
	private String ruleId = "";

	public String getShopName() {
		return shopName;
	}

	public String getName() {
		return name;
	}

	public String getLogoName() {
		return logoName;
	}

	public String getRuleId() {
		return ruleId;
	}
}
