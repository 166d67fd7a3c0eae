// Part of the small replacement of the app's server, for local runs and tests.
package com.alritor.stubserver;

/** An app version. */
public class Version {
	public String version = "";
	public String url = "";
	public String message = "";
}
