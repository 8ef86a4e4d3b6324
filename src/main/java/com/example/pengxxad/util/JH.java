/*
 * Checks a mainland mobile number against PHONE; null gives false, and matches() requires the
 * whole string to fit the pattern.
 */
package com.example.pengxxad.util;

import java.util.regex.Pattern;

/**
 * 校验工具类
 */
public class JH {

	/** 大陆手机号：1开头，第二位3-9，共11位数字 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 校验手机号格式
	 * 
	 * @param phone
	 * @return 格式正确返回true
	 */
	public static boolean validatePhone(String phone) {
		if (phone == null)
			return false;
		return PHONE.matcher(phone).matches();
	}
}
