/*
 * Read-only holder for one recharge option's key, amount and title, each starting as empty text.
 */
package com.alritor.mobile.domain;

/**
 * One recharge denomination of rechargeConfigList.action "configArray".
 */
public class ConfigArray {

	private String key = "";
	private String rechargeAmount = "";
	private String title = "";

	public String getKey() {
		return key;
	}

	public String getRechargeAmount() {
		return rechargeAmount;
	}

	public String getTitle() {
		return title;
	}
}
