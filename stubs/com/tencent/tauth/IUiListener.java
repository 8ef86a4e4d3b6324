/* Stand-in for the QQ SDK (com.tencent.tauth), which can't be had here: not the SDK, only the members this app calls, so that the app's code runs. */
package com.tencent.tauth;

/** Told how a QQ request ended. */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
