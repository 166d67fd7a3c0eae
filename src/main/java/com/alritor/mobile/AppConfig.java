package com.alritor.mobile;

/**
 * 应用配置（全部为可修改的静态字段）
 */
public class AppConfig {

	// 1、2 为测试服务器，欢迎页会显示服务器选择；其它为正式服务器
	public static int isTestType = 1;
	// 调试日志开关
	public static boolean isTest = true;

	// 以下地址由 WelcomeActivity 按 isTestType 设置
	public static String host = "";
	public static String hostPay = "";
	public static String hostShare = "";
	public static String mInterface = "";

	// 头像、认证图片上传地址前缀（测试服务器1的接口地址）
	public static String uploadPic = "http://203.0.113.10/newpad/dlp/";

	// 由 RequestActivityPorvider.initAppInfo 填写
	public static String IMEI = "";
	public static String version = "";
}
