/*
 * Defines two int state constants: idle is 0 and loading is 1.
 */
package com.alritor.mobile.domain;

public interface LoadState {
	public static final int		LOADSTATE_IDLE		= 0;
	public static final int		LOADSTATE_LOADING	= 1;
}
