// Part of the small replacement of the app's server, for local runs and tests.
package com.alritor.stubserver;

/** Money, ticket and pay actions (written in part 2). */
public class TradeActions {
	public static void register(Store s) {
	}
}
