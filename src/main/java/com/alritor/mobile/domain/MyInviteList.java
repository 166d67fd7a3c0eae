/*
 * Read-only holder for one invitation row with the friend's mobile, its status and the reward,
 * each defaulting to empty text.
 */
package com.alritor.mobile.domain;

import java.io.Serializable;

/**
 * One invited friend in MyInvite's myInviteList (dlpMyInviteCode.action).
 */
public class MyInviteList implements Serializable {

	private String mobile = "";
	private String status = "";
	private String reward = "";

	public String getMobile() {
		return mobile;
	}

	public String getStatus() {
		return status;
	}

	public String getReward() {
		return reward;
	}
}
