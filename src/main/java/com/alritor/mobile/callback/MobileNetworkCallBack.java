/*
 * Declares one callback that receives a Boolean state value.
 */
package com.alritor.mobile.callback;

public interface MobileNetworkCallBack {
	void changeMobileNetworkCallBack(Boolean state);
}
