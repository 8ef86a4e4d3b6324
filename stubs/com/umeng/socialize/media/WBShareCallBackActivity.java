/* Stand-in for the share / sign-in SDK (com.umeng.socialize), which can't be had here: not the SDK, only the members this app calls, so that the app's code runs. */
package com.umeng.socialize.media;

import android.app.Activity;

/** Base of the app's Weibo share callback activity; a plain Activity here. */
public class WBShareCallBackActivity extends Activity {
}
