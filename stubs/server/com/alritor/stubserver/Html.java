// Part of the small replacement of the app's server, for local runs and tests.
package com.alritor.stubserver;

/** An action's reply that is an HTML page (the pay page that FAQActivity's WebView opens), sent as it is. */
public class Html {
	public final String text;

	public Html(String text) {
		this.text = text;
	}
}
