/*
 * Sends string requests through one Volley RequestQueue shared by all callers. getinstance keeps a
 * single instance bound to the application context and replaces it, stopping the old queue, when
 * it is handed a different application context. request appends getParam to the URL as an encoded
 * query and copies postHeader into the headers. It builds a StringRequest whose body is the JSON
 * text wrapped as data=..., with a Content-Type taken from the header map when one was given. Each
 * request is tagged and sent once, with a 10-second timeout.
 */
package com.alritor.mobile.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Volley 字符串请求，全部请求共用一个 RequestQueue
 */
public class HttpStringRequest {

	private static HttpStringRequest httpStringRequest;
	private RequestQueue requestQueue;
	private Context context;

	private HttpStringRequest(Context context) {
		this.context = context;
		requestQueue = Volley.newRequestQueue(context);
	}

	/**
	 * A new application (a new run of the app) gets a new queue.
	 */
	public static synchronized HttpStringRequest getinstance(Context context) {
		Context appContext = context.getApplicationContext();
		// Compares against the stored context by identity, so the first call and any call with
		// another application context both build a new instance.
		if (httpStringRequest == null || httpStringRequest.context != appContext) {
			if (httpStringRequest != null) {
				// The old queue is stopped before it is replaced, so its dispatchers stop taking
				// requests.
				httpStringRequest.requestQueue.stop();
			}
			httpStringRequest = new HttpStringRequest(appContext);
		}
		return httpStringRequest;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	/**
	 * 发送请求：getParam 拼在地址后，postParam 以 data=<URL编码的JSON> 作为请求体，postHeader 为请求头
	 */
	public void request(String tag, int method, String url, Map<String, String> getParam,
			final JSONObject postParam, final Map<String, String> postHeader,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		if (getParam != null && !getParam.isEmpty()) {
			StringBuilder sb = new StringBuilder(url);
			// Keeps any query already in the URL: e.g. x?a=1 with {b=2} becomes x?a=1&b=2.
			sb.append(url.contains("?") ? "&" : "?");
			try {
				for (Map.Entry<String, String> entry : getParam.entrySet()) {
					sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
							.append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Drops the trailing & that was added after the last pair.
			url = sb.substring(0, sb.length() - 1);
		}
		final Map<String, String> headers = new HashMap<String, String>();
		String contentType = null;
		if (postHeader != null) {
			headers.putAll(postHeader);
			// Volley sends the body's Content-Type itself.
			contentType = headers.remove("Content-Type");
		}
		final String bodyContentType = contentType;
		StringRequest stringRequest = new StringRequest(method, url, listener, errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}

			@Override
			public String getBodyContentType() {
				// Falls back to Volley's default when postHeader had no Content-Type.
				return bodyContentType != null ? bodyContentType : super.getBodyContentType();
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				// No postParam means no body, as in a GET.
				if (postParam == null) {
					return null;
				}
				try {
					// e.g. {"a":1} is sent as data=%7B%22a%22%3A1%7D.
					return ("data=" + URLEncoder.encode(postParam.toString(), "UTF-8"))
							.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					return null;
				}
			}
		};
		stringRequest.setTag(tag);
		// 不重试，避免重复提交
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
		requestQueue.add(stringRequest);
	}
}
