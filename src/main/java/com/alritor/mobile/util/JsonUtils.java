/*
 * Static helpers that parse a reply string as a JSON object and read one field from it. They fall
 * back to a default when the text is not JSON or the field is missing. Parse errors are printed,
 * never thrown.
 */
package com.alritor.mobile.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Success requires "code" to be 0. A missing code defaults to 1, so {"code":0} gives true,
     * while {} and non-JSON text give false.
     */
    public static boolean isSuccess(String json){
    	boolean result = true;
    	try {
    		JSONObject jsonObj = new JSONObject(json);
    		int code = jsonObj.optInt("code",1);
    		if (code!=0) {
    			result = false;
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    		result = false;
    	}  	
    	return result;
    }
    
    /**
     * Returns the value of the named key as a string, or "" when the key is missing or the text
     * cannot be parsed.
     */
    public static String getSuccessData(String json,String dataType){
        String data = "";
        try {
            JSONObject jsonObj = new JSONObject(json);
            data = jsonObj.optString(dataType, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
    
    /**
     * Reads the "desc" field, or "" when it is absent or the text is not JSON.
     */
    public static String getResponseMessage(String json){
    	String responseMessage = "";
    	try {
			JSONObject jsonObj = new JSONObject(json);
			responseMessage = jsonObj.optString("desc", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return responseMessage;
    }
    public static String getFiledData(String json,String filed){
        String data = "";
        try {
            JSONObject jsonObj = new JSONObject(json);
            data = jsonObj.optString(filed, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
