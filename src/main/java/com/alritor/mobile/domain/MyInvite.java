/*
 * Holds an invite code string, a reward total string and a list of MyInviteList entries, and is
 * Serializable so it can be passed as a whole.
 */
package com.alritor.mobile.domain;

import java.io.Serializable;
import java.util.List;

public class MyInvite implements Serializable {
	private String myInviteCode = "";	//个人邀请码
	private String totalReward = "";		//累计分佣
	/**
	 * Unlike the two strings, the list has no initializer, so getMyInviteList returns null until
	 * setMyInviteList is called.
	 */
	private List<MyInviteList> myInviteList;	//邀请好友列表
	
	public String getMyInviteCode() {
		return myInviteCode;
	}
	public void setMyInviteCode(String myInviteCode) {
		this.myInviteCode = myInviteCode;
	}
	public String getTotalReward() {
		return totalReward;
	}
	public void setTotalReward(String totalReward) {
		this.totalReward = totalReward;
	}
	public List<MyInviteList> getMyInviteList() {
		return myInviteList;
	}
	public void setMyInviteList(List<MyInviteList> myInviteList) {
		this.myInviteList = myInviteList;
	}
}
