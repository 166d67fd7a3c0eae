/*
 * Static helpers for hashing, decimal arithmetic, bitmaps, dialing, network state and string
 * cleanup. The arithmetic helpers turn doubles into BigDecimal through their decimal strings, so
 * results match the printed values: mul(0.1, 3) gives 0.3, not 0.30000000000000004. Helpers that
 * need a Context but take none read ScreenManager.appContext or the screen manager's current
 * activity.
 */
package com.alritor.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.LayoutInflater;

import com.alritor.mobile.ScreenManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具方法。Context 取自 ScreenManager.appContext / 当前 activity。
 */
public class Util {

	/**
	 * MD5，小写十六进制
	 */
	public static String Md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// b & 0xff widens the signed byte to 0..255, and %02x pads each byte to two
				// digits, giving 32 characters for the 16-byte digest.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// A null str also ends up here, because str.getBytes throws, so callers get an empty
			// string instead of an exception.
			return "";
		}
	}

	/**
	 * 四舍五入取整
	 */
	public static int StringToRounding(String str) {
		// HALF_UP rounds 2.5 to 3 and -2.5 to -3; a null or non-numeric string throws.
		return new BigDecimal(str).setScale(0, RoundingMode.HALF_UP).intValue();
	}

	/**
	 * 拨打电话
	 */
	public static void call(String phone) {
		Activity activity = ScreenManager.getScreenManager().currentActivity();
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		activity.startActivity(intent);
	}

	/**
	 * 请求流水号：时间 + 随机数
	 */
	public static String creatRequestId() {
		// The random part always lies between 100000 and 999999, so the id is the millisecond time
		// followed by exactly six digits.
		return System.currentTimeMillis() + "" + (100000 + new Random().nextInt(900000));
	}

	public static Bitmap creatBitmap(int resId) {
		return creatBitmap(resId, false);
	}

	/**
	 * 从资源生成 Bitmap；highQuality 为 false 时用 RGB_565 省内存
	 */
	public static Bitmap creatBitmap(int resId, boolean highQuality) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = highQuality ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
		return BitmapFactory.decodeResource(ScreenManager.appContext.getResources(), resId, options);
	}

	/**
	 * 除法，保留 scale 位小数
	 */
	public static double div(double v1, double v2, int scale) {
		// Keeps scale decimals with HALF_UP, so div(10, 3, 2) is 3.33; a v2 of 0 throws
		// ArithmeticException.
		return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), scale,
				RoundingMode.HALF_UP).doubleValue();
	}

	public static Double mul(Double v1, Double v2) {
		return new BigDecimal(v1.toString()).multiply(new BigDecimal(v2.toString())).doubleValue();
	}

	public static double mul(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static Double sub(Double v1, Double v2) {
		return new BigDecimal(v1.toString()).subtract(new BigDecimal(v2.toString())).doubleValue();
	}

	/**
	 * dip 转 px
	 */
	public static int formatDipToPx(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dip at
		// density 1.5 gives 15, and at 1.33 it gives 13.8, which truncates to 13.
		return (int) (dip * density + 0.5f);
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean getNetConnectState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 去掉空格、制表符、回车、换行；null 时为 ""
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// \s* already matches every run of whitespace, including tab, CR and LF; its empty
			// matches replace nothing.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	/**
	 * a 占 b 的百分比
	 */
	public static double myPercent(int a, int b) {
		if (b == 0) {
			return 0;
		}
		// Multiplying by 100 before dividing keeps two decimals of the percentage, so 1 of 3 gives
		// 33.33.
		return new BigDecimal(a).multiply(new BigDecimal(100))
				.divide(new BigDecimal(b), 2, RoundingMode.HALF_UP).doubleValue();
	}

	public static LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(ScreenManager.appContext);
	}

	/**
	 * 金额保留两位小数；不是数字时原样返回
	 */
	public static String stringProcessing(String str) {
		try {
			// Trimming first turns " 5 " into 5.00; for a null str the exception is caught and
			// null is returned.
			return new BigDecimal(str.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
		} catch (Exception e) {
			return str;
		}
	}

	/**
	 * 总价 = 单价 × 张数
	 */
	public static String totalAmount(String saleCost, String amount) {
		// No rounding: "2.50" times "3" gives 7.50, since the scale of the result is the sum of
		// the scales of the inputs.
		return new BigDecimal(saleCost).multiply(new BigDecimal(amount)).toPlainString();
	}
}
