/* Stand-in for the share / sign-in SDK (com.umeng.socialize), which can't be had here: not the SDK, only the members this app calls, so that the app's code runs. */
package com.umeng.socialize;

import java.util.Map;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Told how a sign-in ended. */
public interface UMAuthListener {
	void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

	void onError(SHARE_MEDIA platform, int action, Throwable t);

	void onCancel(SHARE_MEDIA platform, int action);
}
