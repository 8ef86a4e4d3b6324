/*
 * Stateless Android helpers that each take everything they need as arguments; the only shared data
 * is the WEEK_DAYS table used for weekday names.
 */
package com.example.pengxxad.util;

import java.util.Calendar;
import java.util.Date;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * 常用工具类
 */
public class Utils {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday sits at 0 and Saturday at 6.
	 */
	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二",
			"星期三", "星期四", "星期五", "星期六" };

	/**
	 * 获取登录用户的id（sp：userInfo），未登录返回0
	 * 
	 * @param context
	 * @return 用户id
	 */
	public static int getUserId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		// Returns the default 0 whenever the "id" key has never been written to userInfo.
		return sp.getInt("id", 0);
	}

	/**
	 * 显示短提示
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 获取当前安装的版本号（versionCode），获取不到返回0
	 * 
	 * @param context
	 * @return versionCode
	 */
	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context context) {
		try {
			// Flags 0 asks for no extra package data; versionCode is the deprecated int field,
			// which is why the warning is suppressed.
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 获取日期是星期几
	 * 
	 * @param date
	 * @return 星期一 … 星期日
	 */
	public static String getWeekOfDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK：星期日为1，星期六为7
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;
		// Example: a Wednesday has DAY_OF_WEEK 4, so w is 3 and the result is 星期三.
		return WEEK_DAYS[w];
	}
}
