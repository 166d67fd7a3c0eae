/*
 * Parses the payment SDK's result string into a status code, memo and result text. It then maps
 * the code to a Chinese message from a fixed table, and falls back to the memo for codes not
 * listed.
 */
package com.alritor.mobile.pay;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝返回结果：resultStatus={9000};memo={...};result={...}
 */
public class Result {

	private static final Map<String, String> STATUS = new HashMap<String, String>();
	static {
		STATUS.put("9000", "操作成功");
		STATUS.put("4000", "系统异常");
		STATUS.put("4001", "数据格式不正确");
		STATUS.put("4003", "该用户绑定的支付宝账户被冻结或不允许支付");
		STATUS.put("4004", "该用户已解除绑定");
		STATUS.put("4005", "绑定失败或没有绑定");
		STATUS.put("4006", "订单支付失败");
		STATUS.put("4010", "重新绑定账户");
		STATUS.put("6000", "支付服务正在进行升级操作");
		STATUS.put("6001", "用户中途取消支付操作");
		STATUS.put("7001", "网页支付失败");
	}

	// 状态码，"9000" 为成功
	public String resultCode = "";
	// 状态说明
	public String resultStatus = "";
	private String memo = "";
	private String result = "";

	public Result(String raw) {
		// A null input leaves every field as empty text.
		if (raw == null) {
			return;
		}
		resultCode = getValue(raw, "resultStatus");
		memo = getValue(raw, "memo");
		result = getValue(raw, "result");
		resultStatus = STATUS.containsKey(resultCode) ? STATUS.get(resultCode) : memo;
	}

	public String getResult() {
		return result;
	}

	/** 取 key={value} 中的 value，没有时为 "" */
	private static String getValue(String raw, String key) {
		String prefix = key + "={";
		int start = raw.indexOf(prefix);
		if (start < 0) {
			return "";
		}
		start += prefix.length();
		// For memo and resultStatus the value ends at the first } after the opening brace; e.g.
		// resultStatus={9000};memo={} gives 9000.
		int end = raw.indexOf("}", start);
		// result 的内容可能含有 "}"，取到最后一个
		if (key.equals("result")) {
			end = raw.lastIndexOf("}");
		}
		// Covers a missing closing brace, where end is -1 and smaller than start.
		if (end < start) {
			return "";
		}
		return raw.substring(start, end);
	}
}
