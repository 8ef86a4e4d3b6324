/* Stand-in for the share / sign-in SDK (com.umeng.socialize), which can't be had here: not the SDK, only the members this app calls, so that the app's code runs. */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Told how a share ended. */
public interface UMShareListener {
	void onResult(SHARE_MEDIA platform);

	void onError(SHARE_MEDIA platform, Throwable t);

	void onCancel(SHARE_MEDIA platform);
}
