/*
 * Turns a response body, given as a String or as bytes, into public fields such as result, data,
 * errorCode and errorMsg. Each parsing constructor wraps the text in brackets, reads it with
 * JSONArray, copies each key it finds and leaves the other fields at their defaults. Two overloads
 * read result and two read status and info. Exceptions during parsing are caught and printed
 * rather than thrown.
 */
package com.alritor.mobile.domain;

import com.alritor.mobile.util.LogUtils;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class MResult {
	// result 状态 0 失败； 1 成功
	public int					result			= 0;
	public String				info			= "";
	public String				data			= "";
	public String				singleData		= "";
	/**
	 * singleDatas holds seven empty strings and, like singleData and dataSize, is never filled by
	 * the parsing constructors; callers set these directly.
	 */
	public String[] singleDatas = {"","","","","","",""};
	public int					dataSize		= 0;
	// 错误编号
	public String				errorCode		= "";
	// 错误信息
	public String				errorMsg		= "";
	public	String				time			= "";
	public  boolean				page 			= true;
	public boolean				consult			= false;
	public String currentTime = "";
	
	public MResult() {
		super();
	}
	
	public MResult(int result) {
		super();
		this.result = result;
	}

	public MResult(String data) {
		LogUtils.debug("MResult", data);
		if (data == null || data.equals("null")) {
			errorMsg = "不要连续点击操作";
			result = 1;
			return;
		}
		try {
			// URL-decodes with UTF-8 before parsing, so "+" becomes a space and %-escapes become
			// characters; a malformed escape throws, is caught below, and leaves the fields at
			// their defaults.
			data = URLDecoder.decode(data, "utf-8");
			// Wrapping in brackets lets a single object parse as a one-element array; if the body
			// is itself an array, its element is an array, getJSONObject throws, and the fields
			// stay at their defaults.
			data = "[" + data + "]";
			JSONArray json = new JSONArray(data);
			// When several comma-separated objects are present, later objects overwrite keys set
			// by earlier ones.
			for (int i = 0; i < json.length(); i++) {
				JSONObject jsonObj = json.getJSONObject(i);
				
				// result
				if (jsonObj.has("result"))
					result = jsonObj.getInt("result");
				// data
				if (jsonObj.has("data"))
					this.data = jsonObj.getString("data");
				if (jsonObj.has("errorCode"))
					this.errorCode = jsonObj.getString("errorCode");
				if (jsonObj.has("errorMsg"))
					this.errorMsg = jsonObj.getString("errorMsg");
				if (jsonObj.has("time"))
					time = jsonObj.getString("time");
				if (jsonObj.has("currentTime"))
					currentTime = jsonObj.getString("currentTime");
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// reads responses that carry "status" and "info" instead of "result"
	public MResult(String data, String type) {
		try {
			// Unlike the String-only form, this one does no URL decoding and does not read
			// errorMsg or time; the type argument is never read and only selects this overload.
			data = "[" + data + "]";
			JSONArray json = new JSONArray(data);
			for (int i = 0; i < json.length(); i++) {
				JSONObject jsonObj = json.getJSONObject(i);
				
				// result
				if (jsonObj.has("status"))
					result = jsonObj.getInt("status");
				if (jsonObj.has("info"))
					this.info = jsonObj.getString("info");
				// data
				if (jsonObj.has("data"))
					this.data = jsonObj.getString("data");
				if (jsonObj.has("errorCode"))
					this.errorCode = jsonObj.getString("errorCode");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MResult(byte[] data) {
		try {
			// Converts the bytes with the platform default charset, then parses like the String
			// form but without URL decoding or currentTime.
			String json = new String(data);
			json = "[" + json + "]";
			JSONArray jsons = new JSONArray(json);
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject jsonObj = jsons.getJSONObject(i);
				if (jsonObj.has("result"))
					result = jsonObj.getInt("result");
				if (jsonObj.has("data"))
					this.data = jsonObj.getString("data");
				if (jsonObj.has("errorCode"))
					this.errorCode = jsonObj.getString("errorCode");
				if (jsonObj.has("errorMsg"))
					this.errorMsg = jsonObj.getString("errorMsg");
				if (jsonObj.has("time"))
					this.time = jsonObj.getString("time");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// reads responses that carry "status" and "info" instead of "result"
	public MResult(byte[] data, String type) {
		try {
			String json = new String(data);
			json = "[" + json + "]";
			JSONArray jsons = new JSONArray(json);
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject jsonObj = jsons.getJSONObject(i);
				if (jsonObj.has("status"))
					result = jsonObj.getInt("status");
				if (jsonObj.has("info"))
					this.info = jsonObj.getString("info");
				if (jsonObj.has("data"))
					this.data = jsonObj.getString("data");
				if (jsonObj.has("errorCode"))
					this.errorCode = jsonObj.getString("errorCode");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isConsult() {
		return consult;
	}

	public void setConsult(boolean consult) {
		this.consult = consult;
	}
	
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public boolean isPage() {
		return page;
	}

	public void setPage(boolean page) {
		this.page = page;
	}

	public String getSingleData() {
		return singleData;
	}

	public void setSingleData(String singleData) {
		this.singleData = singleData;
	}
	/**
	 * Only result 1 counts: a failed parse leaves result at 0, and a status of 2 read by the
	 * two-argument forms also gives false.
	 */
	public boolean isSuccess() {
		return result == 1;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	
}
