package com.alritor.mobile.domain;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.alritor.mobile.util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

//包括运营商信息的类

public class SIMCardInfo {
	/**
	 * Set only by getProvidersName and overwritten on every call.
	 */
	private String IMSI; // 获取用户身份识别码
	private TelephonyManager telephonyManager;

	/**
	 * Looks up the telephony manager once and reuses it for every query.
	 */
	public SIMCardInfo(Context context) {// 获取电话信息管理器
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	// 获取手机号码
	public String getNativePhoneNumber() {
		// Removes every "+86" occurrence and every dash, not only a leading prefix, then passes
		// the result to Util.replaceBlank. A SIM without its number gives an empty string.
		String NativePhoneNumber = null;
		NativePhoneNumber = telephonyManager.getLine1Number();
		if (NativePhoneNumber == null) {
			return "";
		}
		NativePhoneNumber = NativePhoneNumber.replace("+86", "");
		NativePhoneNumber = NativePhoneNumber.replace("-", "");
		NativePhoneNumber = Util.replaceBlank(NativePhoneNumber);
		return NativePhoneNumber;
	}
	
	/**
	 * Returns an empty string for null input; otherwise removes every character the pattern
	 * matches.
	 */
	public String replaceBlank(String str) {  
        String dest = "";  
        if (str!=null) {  
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");  
            Matcher m = p.matcher(str);  
            dest = m.replaceAll("");  
        }  
        return dest;  
    }

	// 获取当前网络是运营商名称
	public String getProvidersName() {
		// Two different results mean "unknown": a prefix that matches no branch returns an empty
		// string, and any exception returns "未知". A null subscriber id raises
		// NullPointerException, so it gives "未知".
		String ProvidersName = "";
		try {
			IMSI = telephonyManager.getSubscriberId();
			System.out.println(IMSI);
			if (IMSI.startsWith("46000")||IMSI.startsWith("46002")) {
				ProvidersName = "中国移动";
			} else if (IMSI.startsWith("46001")) {
				ProvidersName = "中国联通";
			} else if (IMSI.startsWith("46003")) {
				ProvidersName = "中国电信";
			}
		} catch (Exception e) {
			ProvidersName="未知";
		}
		return ProvidersName;
	}
	
	//通过手机号判断运营商名字
	public static String getProvidersNameForMobile(String mobile){
		// Null, empty or shorter than three characters, before or after the cleanup, gives "未知",
		// as does any three-digit prefix not listed. The cleanup runs before the first three
		// characters are taken, so "+86", dashes and blanks do not affect the prefix.
		String providerName="";
		if(mobile!=null&&!mobile.equals("")&&mobile.length()>=3){
			mobile=Util.replaceBlank(mobile);
			mobile=mobile.replace("+86", "");
			mobile=mobile.replace("-", "");
			String mobileTemp=mobile.length()>=3?mobile.substring(0, 3):"";
			
			if(mobileTemp.equals("133")
					||mobileTemp.equals("153")
					||mobileTemp.equals("180")
					||mobileTemp.equals("181")
					||mobileTemp.equals("189")
					||mobileTemp.equals("177")){
				providerName="中国电信";
			}else if(mobileTemp.equals("130")
					||mobileTemp.equals("131")
					||mobileTemp.equals("132")
					||mobileTemp.equals("155")
					||mobileTemp.equals("156")
					||mobileTemp.equals("145")
					||mobileTemp.equals("185")
					||mobileTemp.equals("186")
					||mobileTemp.equals("176")){
				providerName="中国联通";
			}else if(mobileTemp.equals("134")
					||mobileTemp.equals("135")
					||mobileTemp.equals("136")
					||mobileTemp.equals("137")
					||mobileTemp.equals("138")
					||mobileTemp.equals("139")
					||mobileTemp.equals("150")
					||mobileTemp.equals("151")
					||mobileTemp.equals("152")
					||mobileTemp.equals("159")
					||mobileTemp.equals("182")
					||mobileTemp.equals("183")
					||mobileTemp.equals("184")
					||mobileTemp.equals("178")
					||mobileTemp.equals("157")
					||mobileTemp.equals("158")
					||mobileTemp.equals("187")
					||mobileTemp.equals("188")
					||mobileTemp.equals("147")){
				providerName="中国移动";
			}else{
				providerName="未知";
			}
		}else{
			providerName="未知";
		}
		return providerName;
	}
}
