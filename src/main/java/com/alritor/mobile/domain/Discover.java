/*
 * Read-only holder for one discover item: id, title, description, content and picture URLs, and a
 * count. All are kept as text, default to empty strings and have getters only.
 */
package com.alritor.mobile.domain;

import java.io.Serializable;

/**
 * One entry of the discover.action array; cached with FileHelper.
 */
public class Discover implements Serializable {

	private String id = "";
	private String title = "";
	private String desc = "";
	private String contentUrl = "";
	private String picUrl = "";
	private String count = "";

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getCount() {
		return count;
	}
}
