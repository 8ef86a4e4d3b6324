/* Stand-in for the QQ SDK (com.tencent.tauth), which can't be had here: not the SDK, only the members this app calls, so that the app's code runs. */
package com.tencent.tauth;

/** An error reported to an IUiListener; the stand-in never reports one. */
public class UiError {
	public final String errorDetail;

	public UiError(String errorDetail) {
		this.errorDetail = errorDetail;
	}
}
