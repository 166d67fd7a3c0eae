package com.alritor.mobile.pay;

/**
 * 签名密钥文件
 *
 */
public final class Keys {

	// 合作身份者id，以2088开头由16位纯数字组成的字符串

	public static final String DEFAULT_PARTNER = "YOUR_PARTNER_ID";

	// 收款支付宝账号，一般情况下收款账号就是签约账号

	public static final String DEFAULT_SELLER = "YOUR_PARTNER_ID";

	// 商户（RSA）私钥

	public static String PRIVATE = "YOUR_RSA_PRIVATE_KEY";

	// 支付宝（RSA）公钥用来验证支付宝发送过来的数据

	public static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
}
