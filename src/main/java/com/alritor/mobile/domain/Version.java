package com.alritor.mobile.domain;

/**
 * Filled from checkUpgrade.action by requestCheckVersion. message stays "" when the reply
 * brings none, and callers test it with equals("").
 */
public class Version {

	private String code = "";
	private String url = "";
	private String message = "";
	private boolean force = false;

	public String getUrl() {
		return url;
	}

	public String getMessage() {
		return message;
	}

	public boolean isForce() {
		return force;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setForce(boolean force) {
		this.force = force;
	}
}
