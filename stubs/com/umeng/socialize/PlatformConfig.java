/* Stand-in for the share / sign-in SDK (com.umeng.socialize), which can't be had here: not the SDK, only the members this app calls, so that the app's code runs. */
package com.umeng.socialize;

import android.util.Log;

/** Platform keys; only logged, nothing uses them here. */
public class PlatformConfig {
	private static final String TAG = "PlatformConfig";

	public static void setWeixin(String appId, String appSecret) {
		Log.d(TAG, "setWeixin " + appId);
	}

	public static void setQQZone(String appId, String appKey) {
		Log.d(TAG, "setQQZone " + appId);
	}

	public static void setSinaWeibo(String appKey, String appSecret) {
		Log.d(TAG, "setSinaWeibo " + appKey);
	}
}
