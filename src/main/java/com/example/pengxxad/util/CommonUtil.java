package com.example.pengxxad.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 公共工具类：判空、提示信息
 */
public class CommonUtil {

	/**
	 * 判断字符串是否为空（null或只有空白）
	 * 
	 * @param str
	 * @return 为空返回true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 显示提示信息
	 * 
	 * @param context
	 * @param msg 提示内容
	 * @param duration Toast.LENGTH_SHORT 或 Toast.LENGTH_LONG
	 */
	public static void showDefaultMsg(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	/**
	 * 网络错误提示，可在子线程中调用（提示切换到主线程显示）
	 * 
	 * @param context
	 */
	public static void netError(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, "网络连接失败，请检查网络！", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
}
