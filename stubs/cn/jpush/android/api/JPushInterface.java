/* Stand-in for the push SDK (cn.jpush.android.api), which can't be had here: not the SDK, only the members this app calls, so that the app's code runs. */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/** Push setup; only logs. */
public class JPushInterface {
	private static final String TAG = "JPushInterface";

	public static void setDebugMode(boolean debug) {
		Log.d(TAG, "setDebugMode " + debug);
	}

	public static void init(Context context) {
		Log.d(TAG, "init");
	}
}
