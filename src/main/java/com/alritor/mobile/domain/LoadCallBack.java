/*
 * Declares one no-argument callback method that implementers supply.
 */
package com.alritor.mobile.domain;

public interface LoadCallBack {
	public void LoadCallBack();
}
