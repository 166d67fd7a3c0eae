/*
 * Keeps a static stack of open activities behind a lazily created singleton. pushActivity adds to
 * the top and also records appContext, currentActivity reads the top or returns null when the
 * stack is empty, and pops remove by identity. MSystem.exit drains the stack from the top, and
 * popAllActivityExceptOne finishes only the activities whose exact class is one of those passed
 * in.
 */
package com.alritor.mobile;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 栈管理
 */
public class ScreenManager {

	private static ScreenManager instance;
	private static Stack<Activity> activityStack = new Stack<Activity>();
	/**
	 * Application context of the last activity pushed; SystemPreferences, FileHelper and Util read it.
	 */
	public static Context appContext;

	public static ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	/**
	 * activity入栈
	 */
	public void pushActivity(Activity activity) {
		// This is overwritten on every push, so it holds the application context of the most
		// recently pushed activity.
		appContext = activity.getApplicationContext();
		activityStack.add(activity);
	}

	/**
	 * activity出栈；null 时不做任何事
	 */
	public void popActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
		}
	}

	/**
	 * 栈顶 activity，栈空时为 null
	 */
	public Activity currentActivity() {
		if (activityStack.isEmpty()) {
			return null;
		}
		return activityStack.lastElement();
	}

	/**
	 * 关闭栈中属于给定类的 activity（购买成功后关闭购买流程的页面，授权过期时关闭首页）
	 */
	public void popAllActivityExceptOne(Class<?>... cls) {
		// Iterating a copy lets the stack be changed inside the loop; equals on the class means
		// subclasses of a listed class are not matched.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			for (Class<?> c : cls) {
				if (activity.getClass().equals(c)) {
					activity.finish();
					activityStack.remove(activity);
					break;
				}
			}
		}
	}
}
