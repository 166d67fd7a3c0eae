/*
 * Holds one group record as seven strings set at construction, plus a public list and a public map
 * of Friend objects. Only the seven-argument constructor exists, so the caller must supply every
 * string when creating an instance. The list and the map start empty and have no accessors.
 */
package com.alritor.mobile.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Groups implements Serializable {

	
	private String					chatCreateTime	= "";
	private String					masterName		= "";
	private String					statusMsg		= "";
	private String					groupId			= "";
	private String					cardNo			= "";
	private String					isJoin			= "";
	private String					chatTitle		= "";
	/**
	 * friends and friendsMap are separate containers that the class does not link, so code that
	 * adds a Friend to one must update the other itself whenever both are read.
	 */
	public  List<Friend>			friends			= new ArrayList<Friend>();
	public	Map<String, Friend>		friendsMap		= new HashMap<String, Friend>();
	
	
	/**
	 * Stores the arguments without checks; a null argument is kept and returned by its getter.
	 */
	public Groups(String chatCreateTime, String masterName, String statusMsg,
			String groupId, String cardNo, String isJoin, String chatTitle) {
		super();
		this.chatCreateTime = chatCreateTime;
		this.masterName = masterName;
		this.statusMsg = statusMsg;
		this.groupId = groupId;
		this.cardNo = cardNo;
		this.isJoin = isJoin;
		this.chatTitle = chatTitle;
	}




	public String getStatusMsg() {
		return statusMsg;
	}




	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}




	public String getChatCreateTime() {
		return chatCreateTime;
	}

	public void setChatCreateTime(String chatCreateTime) {
		this.chatCreateTime = chatCreateTime;
	}


	public String getMasterName() {
		return masterName;
	}


	public void setMasterName(String masterName) {
		this.masterName = masterName;
	}





	public String getGroupId() {
		return groupId;
	}




	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}




	public String getCardNo() {
		return cardNo;
	}




	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}




	public String getIsJoin() {
		return isJoin;
	}




	public void setIsJoin(String isJoin) {
		this.isJoin = isJoin;
	}



	public String getChatTitle() {
		return chatTitle;
	}



	public void setChatTitle(String chatTitle) {
		this.chatTitle = chatTitle;
	}


	
}
