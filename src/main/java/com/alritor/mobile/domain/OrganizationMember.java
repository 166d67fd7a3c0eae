/*
 * Read-only holder for one organization member's name, head-image URL, mobile and total amount,
 * all kept as text and empty by default.
 */
package com.alritor.mobile.domain;

/**
 * One member of dlpOrganizationMemberList.action "memberList".
 */
public class OrganizationMember {

	private String name = "";
	private String headUrl = "";
	private String mobile = "";
	private String totalAmount = "";

	public String getName() {
		return name;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getMobile() {
		return mobile;
	}

	public String getTotalAmount() {
		return totalAmount;
	}
}
