/*
 * Declares three methods with no arguments and no result for setting up a view.
 */
package com.alritor.mobile.callback;

public interface ViewInit {
	void initView();

	void initListener();

	void initData();
}
