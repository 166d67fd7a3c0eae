// Part of the small replacement of the app's server, for local runs and tests.
package com.alritor.stubserver;

/** A failed action: answered as {"result":0,"errorCode":code,"errorMsg":msg}. */
public class Fail extends RuntimeException {
	public final String code;

	public Fail(String code, String msg) {
		super(msg);
		this.code = code;
	}
}
