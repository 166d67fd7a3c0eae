/*
 * Declares one callback that reports a Boolean success flag.
 */
package com.alritor.mobile.callback;

/**
 * 订单支付回调
 */
public interface PayCallBack {
	void payResult(Boolean isSuccess);
}
