/*
 * Callback contract through which request code reports an action's start, success, error and
 * finish, by action name.
 */
package com.alritor.mobile.http;

public interface HttpActionHandle {

	public void handleActionStart(String actionName, Object params);
	
	public void handleActionSuccess(String actionName, Object... params);
	
	public void handleActionError(String actionName, Object... params);
	
	public void handleActionFinish(String actionName, Object params);
}
