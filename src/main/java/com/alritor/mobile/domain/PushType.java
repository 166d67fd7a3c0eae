/*
 * Serializable holder of six text values for one push message. All six are set together by the
 * only constructor and can then be changed one at a time through the setters.
 */
package com.alritor.mobile.domain;

import java.io.Serializable;

public class PushType implements Serializable{

	/**
	 * These fields have package access, so classes in the same package can read and write them
	 * without using the accessors.
	 */
	String cardNo="";
	String pushType="";
	String ownerMobile="";
	String shareMobile="";
	String title="";
	String alert="";
	
	public PushType(String cardNo,String pushType,String ownerMobile,String shareMobile,String title,String alert){
		this.cardNo=cardNo;
		this.pushType=pushType;
		this.ownerMobile=ownerMobile;
		this.shareMobile=shareMobile;
		this.title=title;
		this.alert=alert;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getPushType() {
		return pushType;
	}

	public void setPushType(String pushType) {
		this.pushType = pushType;
	}

	public String getOwnerMobile() {
		return ownerMobile;
	}

	public void setOwnerMobile(String ownerMobile) {
		this.ownerMobile = ownerMobile;
	}

	public String getShareMobile() {
		return shareMobile;
	}

	public void setShareMobile(String shareMobile) {
		this.shareMobile = shareMobile;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}
	
	
}
