// Part of the small replacement of the app's server, for local runs and tests.
package com.alritor.stubserver;

import java.util.ArrayList;
import java.util.List;

/** An enterprise or school. */
public class Organization {
	public String code;
	public String name = "";
	/** ENTERPRISE or SCHOOL */
	public String type = "";
	public String inviteCode = "";
	public String logo = "";
	public String address = "";
	public String intro = "";
	public List<String> shops = new ArrayList<String>();
}
