/*
 * Read-only holder for one organization summary: name, invite code, type, logo, the member's rank
 * and the totals of amount, members and shops, all as text. Its member list starts empty rather
 * than null, so callers can iterate it even when nothing fills it.
 */
package com.alritor.mobile.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply of dlpMyOrganization.action. type is "ENTERPRISE" or another organization type.
 */
public class MyOrganization {

	private String name = "";
	private String inviteCode = "";
	private String type = "";
	private String logoName = "";
	private String myRank = "";
	private String totalAmount = "";
	private String totalMember = "";
	private String totalShop = "";
	private List<Friend> memberList = new ArrayList<Friend>();

	public String getName() {
		return name;
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public String getType() {
		return type;
	}

	public String getLogoName() {
		return logoName;
	}

	public String getMyRank() {
		return myRank;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public String getTotalMember() {
		return totalMember;
	}

	public String getTotalShop() {
		return totalShop;
	}

	public List<Friend> getMemberList() {
		return memberList;
	}
}
