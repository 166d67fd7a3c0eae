/*
 * Builds a new Gson with default settings on every createGson call.
 */
package com.alritor.mobile.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 解析服务器数据用的 Gson
 */
public class MyGsonBuilder {

	public Gson createGson() {
		return new GsonBuilder().create();
	}
}
