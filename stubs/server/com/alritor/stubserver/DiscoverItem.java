// Part of the small replacement of the app's server, for local runs and tests.
package com.alritor.stubserver;

/** An item of the discover feed. */
public class DiscoverItem {
	public String id;
	public String title = "";
	public String desc = "";
	public String imageUrl = "";
	public String contentUrl = "";
	public String createTime = "";
	public int forwardCount;
}
