/*
 * Sends string requests through a shared helper and reports each call's lifecycle to one
 * HttpActionHandle under a fixed action name. request signals start, then sends the request tagged
 * for the current screen. On a response it parses the body as an MResult and either passes the
 * data to the caller's DataParse or routes the error code to a broadcast or handleActionError;
 * both listeners end with finish.
 */
package com.alritor.mobile.http;

import android.content.Context;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alritor.mobile.domain.MResult;
import com.alritor.mobile.util.LogUtils;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.util.Map;

import org.json.JSONObject;

public class HttpRequestProvider {

	private String LOGTAG = HttpRequestProvider.class.getSimpleName();
	private String httpTag = "httpTag";
	private HttpStringRequest httpStringRequest;
	private HttpActionHandle actionHandle;
	private String actionName;
	private Context context;
	
	public HttpRequestProvider(Context context, HttpActionHandle actionHandle, String actionName) {
		this.actionHandle = actionHandle;
		this.actionName = actionName;
		this.httpStringRequest = HttpStringRequest.getinstance(context);
		// Volley cancels by the tag's identity: one String per screen, whichever provider sent it.
		this.httpTag = (context.getClass().getSimpleName() + "_" + context.hashCode()).intern();
		this.context = context;
	}
	
	public void cancleAllRequest() {
		LogUtils.debug(LOGTAG, "----cancleRequest_tag----" + httpTag);
		RequestQueue requestQueue = httpStringRequest.getRequestQueue();
		// Volley skips delivery for cancelled requests, so their listeners, and with them
		// handleActionFinish, are not called.
		requestQueue.cancelAll(httpTag);
	}
	
	public void request(int method, Map<String, String> getParam, JSONObject postParam,
			Map<String, String> postHeader, String url, final DataParse dataParse) {
		actionHandle.handleActionStart(actionName, null);
		httpStringRequest.request(httpTag, method, url, getParam, postParam, postHeader,
				new Response.Listener<String>() {
					
			@Override
			public void onResponse(String response) {
				LogUtils.debug("request", "---result---" + response);

				try {
					// A body like data={...} becomes {...}; the ^ anchor removes the prefix only
					// at the very start, so bodies without it pass unchanged.
					MResult mResult = new MResult(response.replaceFirst("^data=", ""));
					if (mResult != null && mResult.isSuccess()) {
						dataParse.onParse(mResult.data);
					} else if (mResult != null) {
						// Codes 1 and 707 broadcast an app-kill intent and 703 a re-login intent;
						// these paths skip handleActionError, so the handle sees only start and
						// finish.
						if (mResult.errorCode != null && (mResult.errorCode.equals("1")||mResult.errorCode.equals("707"))) {
							// 通知应用退出
							context.sendBroadcast(new Intent("com.alritor.kill"));
						} 
						else if (mResult.errorCode != null&&mResult.errorCode.equals("703")){
							// 通知重新登录
							context.sendBroadcast(new Intent("com.alritor.login"));
							
						}
						
						else {
							actionHandle.handleActionError(actionName, mResult.errorCode,
									mResult.errorMsg);
						}
					} else {
						actionHandle.handleActionError(actionName, "100000",
								"哆主，您的网络不给力呀~");
					}
				} catch (Exception e) {
					// A null response, a failing MResult constructor or an exception from
					// dataParse.onParse all land here and are reported as code 100000.
					actionHandle.handleActionError(actionName,
							"100000", "服务器繁忙，请稍后重试！");
				}

				// Runs after every branch, including the catch, so each delivered response
				// produces exactly one finish.
				actionHandle.handleActionFinish(actionName, null);
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// Transport failures use code 20000, kept apart from the 100000 used for
				// unreadable bodies.
				actionHandle.handleActionError(actionName, "20000", "哆主，您的网络不给力呀~");
				actionHandle.handleActionFinish(actionName, null);
			}
		});
	}
	
	public interface DataParse {
		public void onParse(String data) throws JsonParseException, JsonSyntaxException, JsonIOException;
	}
}
