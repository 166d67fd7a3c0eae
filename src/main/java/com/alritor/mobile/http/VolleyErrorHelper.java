/*
 * Turns a Volley error object into a short Chinese message for the user. getMessage tests the
 * error's class in a fixed order. Server and auth failures go to handleServerError, which may
 * return the server's own body text.
 */
package com.alritor.mobile.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class VolleyErrorHelper {  
	
    /** 
     * Returns appropriate message which is to be displayed to the user 
     * against the specified error object. 
     *  
     * @param error 
     * @return 
     */  
    public static String getMessage(Object error) {
        // NoConnectionError is checked alongside its parent NetworkError; anything unmatched,
        // including null (instanceof is false for null), falls through to the generic message.
        if (error instanceof ServerError || error instanceof AuthFailureError) {  
            return handleServerError(error);  
        } else if (error instanceof ParseError) {  
            return "解析错误";  
        } else if (error instanceof NoConnectionError || error instanceof NetworkError) {  
            return "请检查网络连接！";  
        } else if (error instanceof TimeoutError) {  
            return "请求超时！";  
        }  
  
        return "请求错误！";  
    }  
  
    private static String handleServerError(Object err) {
        // The cast holds because getMessage passes only ServerError or AuthFailureError, both
        // subclasses of VolleyError.
        VolleyError error = (VolleyError) err;  
          
        String errLocal = "请求错误！";
        
        NetworkResponse response = error.networkResponse;  
  
        // An error without a networkResponse keeps the generic message.
        if (response != null) {
            switch (response.statusCode) {  
            case 404:  
            case 422:  
            case 401:
                // For 404, 422 and 401 the body is decoded with the platform default charset and
                // trimmed, so a body of "  token expired\n" yields "token expired"; any other
                // status gives the server-error message.
                String errStr = new String(response.data);
                errLocal = errStr.trim();
                break;  
            default:
            	errLocal = "服务器错误！";
            }
        }  
        
        return errLocal;  
    }  
}
