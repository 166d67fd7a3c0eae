/*
 * Uploads an image file from local storage to the server and, on success, takes the large and
 * small image URLs out of the reply. Each method calls HttpUtil.postIcon with AppConfig.uploadPic
 * plus an action name and MSystem.sessionId. It then parses the result's data as JSON and writes
 * "bigHeadUrl" into singleDatas[0] and "smallHeadUrl" into singleDatas[1]. The two methods differ
 * only in the action name and in the organization code passed through.
 */
package com.alritor.mobile.service;

import com.alritor.mobile.AppConfig;
import com.alritor.mobile.MSystem;
import com.alritor.mobile.domain.MResult;
import com.alritor.mobile.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerService {
	private static final String TAG = "ServerService";
	
	public static MResult addIcon(String sdcardIconPath) {
		MResult mresult = null;
		JSONObject json = new JSONObject();
		try {
			json.put("time", System.currentTimeMillis() + "");
			json.put("cmd", "935");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The second argument is left empty here. The result can be null, so the check below
		// guards against null before reading success.
		mresult = HttpUtil.postIcon(AppConfig.uploadPic+"uploadPic.action", "", MSystem.sessionId, sdcardIconPath);
		if (mresult != null && mresult.isSuccess()) {
			JSONObject jsonObject;
			try {
				// If data is not valid JSON, the exception is printed and singleDatas is left
				// untouched, but mresult is still returned as a success.
				jsonObject = new JSONObject(mresult.data);
				String bigHeadUrl = "";
				// A missing key leaves an empty string in its slot. For example,
				// {"bigHeadUrl":"a"} gives singleDatas {"a", ""}.
				if (jsonObject.has("bigHeadUrl")) {
					bigHeadUrl = jsonObject.getString("bigHeadUrl");
				}
				String smallHeadUrl = "";
				if (jsonObject.has("smallHeadUrl")) {
					smallHeadUrl = jsonObject.getString("smallHeadUrl");
				}
				mresult.singleDatas[0] = bigHeadUrl;
				mresult.singleDatas[1] = smallHeadUrl;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return mresult;
	};


	public static MResult addAuthenticationImage(String sdcardIconPath,String organizationCode) {
		MResult mresult = null;
		JSONObject json = new JSONObject();
		try {
			json.put("organizationCode", organizationCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json.put("time", System.currentTimeMillis() + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Unlike addIcon, organizationCode is passed as the second argument of postIcon. The reply
		// is then parsed the same way.
		mresult = HttpUtil.postIcon(AppConfig.uploadPic+"dlpUploadIdentityFile.action",organizationCode, MSystem.sessionId, sdcardIconPath);
		if (mresult != null && mresult.isSuccess()) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(mresult.data);
				String bigHeadUrl = "";
				if (jsonObject.has("bigHeadUrl")) {
					bigHeadUrl = jsonObject.getString("bigHeadUrl");
				}
				String smallHeadUrl = "";
				if (jsonObject.has("smallHeadUrl")) {
					smallHeadUrl = jsonObject.getString("smallHeadUrl");
				}
				mresult.singleDatas[0] = bigHeadUrl;
				mresult.singleDatas[1] = smallHeadUrl;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return mresult;
	};
}
