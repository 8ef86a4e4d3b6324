/* Stand-in for the QQ SDK (com.tencent.tauth), which can't be had here: not the SDK, only the members this app calls, so that the app's code runs. */
package com.tencent.tauth;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * QQ sign-in. login signs in as the account id in the system property "stub.signin.id" and
 * answers onComplete with an org.json.JSONObject {"openid": id}, or onCancel when the property is
 * unset or empty; on the main thread. No session is kept, so isSessionValid() is always false.
 */
public class Tencent {
	private static final String TAG = "Tencent";
	public static final String SIGNIN_ID_PROPERTY = "stub.signin.id";

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return false;
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		final String id = System.getProperty(SIGNIN_ID_PROPERTY);
		Log.i(TAG, "login scope=" + scope + " -> " + (id == null || id.isEmpty() ? "cancel" : id));
		if (listener == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (id == null || id.isEmpty()) {
					listener.onCancel();
					return;
				}
				JSONObject o = new JSONObject();
				try {
					o.put("openid", id);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onComplete(o);
			}
		});
	}

	/** Nothing to do: login answers directly, no activity is started. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** Nothing to do: login answers directly, no activity is started. */
	public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
	}
}
