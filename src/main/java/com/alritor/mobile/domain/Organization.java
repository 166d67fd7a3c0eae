package com.alritor.mobile.domain;

import java.io.Serializable;

/**
 * An organization of dlpOrganizationList.action ("organizationList" and "organization"). Passed on
 * as the "organization" extra.
 */
public class Organization implements Serializable {

	private String code = "";// 组织编号, sent with the identity photo
	private String name = "";
	private String logoName = "";
	private String totalShop = "";
	private String totalMember = "";

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getLogoName() {
		return logoName;
	}

	public String getTotalShop() {
		return totalShop;
	}

	public String getTotalMember() {
		return totalMember;
	}
}
