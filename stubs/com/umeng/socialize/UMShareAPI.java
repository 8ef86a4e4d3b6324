/* Stand-in for the share / sign-in SDK (com.umeng.socialize), which can't be had here: not the SDK, only the members this app calls, so that the app's code runs. */
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Sign-in. doOauthVerify signs in as the account id in the system property "stub.signin.id" and
 * answers onComplete with a map holding it as both "uid" and "openid", or onCancel when the
 * property is unset or empty. Callbacks come on the main thread; action is always 0.
 */
public class UMShareAPI {
	private static final String TAG = "UMShareAPI";
	public static final String SIGNIN_ID_PROPERTY = "stub.signin.id";

	private UMShareAPI() {
	}

	public static UMShareAPI get(Context context) {
		return new UMShareAPI();
	}

	public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		final String id = System.getProperty(SIGNIN_ID_PROPERTY);
		Log.i(TAG, "doOauthVerify " + platform + " -> " + (id == null || id.isEmpty() ? "cancel" : id));
		if (listener == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (id == null || id.isEmpty()) {
					listener.onCancel(platform, 0);
					return;
				}
				Map<String, String> data = new HashMap<String, String>();
				data.put("uid", id);
				data.put("openid", id);
				listener.onComplete(platform, 0, data);
			}
		});
	}
}
