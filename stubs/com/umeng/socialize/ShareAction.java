/* Stand-in for the share / sign-in SDK (com.umeng.socialize), which can't be had here: not the SDK, only the members this app calls, so that the app's code runs. */
package com.umeng.socialize;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * A share board or a share. There is no UI: open() only records the board (getLastOpened()) and
 * logs it; a test picks a platform on it with pick(SHARE_MEDIA), which calls the board listener.
 * share() logs the content, records it (getLastShared()) and reports onResult on the main thread.
 */
public class ShareAction {
	private static final String TAG = "ShareAction";
	private static ShareAction lastOpened;
	private static ShareAction lastShared;

	private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
	private final List<SnsPlatform> board = new ArrayList<SnsPlatform>();
	private ShareBoardlistener boardListener;
	private SHARE_MEDIA platform;
	private UMShareListener callback;
	private String text, title, targetUrl;
	private UMImage media;

	public ShareAction(Activity activity) {
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = list == null ? new SHARE_MEDIA[0] : list.clone();
		return this;
	}

	/** Not called here: the app's board listener starts its own share with its own callback. */
	public ShareAction setListenerList(UMShareListener... listeners) {
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
		boardListener = listener;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		this.media = media;
		return this;
	}

	/** Records this board (one SnsPlatform per display-list entry) as the last opened one. */
	public void open() {
		board.clear();
		for (SHARE_MEDIA m : displayList) board.add(new SnsPlatform(m));
		lastOpened = this;
		Log.i(TAG, "open share board " + board);
	}

	public void share() {
		lastShared = this;
		Log.i(TAG, "share to " + platform + ": title=" + title + ", text=" + text + ", targetUrl=" + targetUrl + ", image=" + media);
		final UMShareListener l = callback;
		final SHARE_MEDIA p = platform;
		if (l == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onResult(p);
			}
		});
	}

	// ---- test hooks ----

	/** The last ShareAction whose open() ran, or null. */
	public static ShareAction getLastOpened() {
		return lastOpened;
	}

	/** The last ShareAction whose share() ran, or null. */
	public static ShareAction getLastShared() {
		return lastShared;
	}

	/** Forgets the last opened board and the last share. */
	public static void reset() {
		lastOpened = null;
		lastShared = null;
	}

	/** Picks a platform on this opened board: calls the board listener with it, on the calling thread. */
	public void pick(SHARE_MEDIA m) {
		for (SnsPlatform s : board) {
			if (s.mPlatform == m) {
				Log.i(TAG, "picked " + m);
				if (boardListener != null) boardListener.onclick(s, m);
				return;
			}
		}
		throw new IllegalArgumentException(m + " is not on this board " + board);
	}

	public SHARE_MEDIA getPlatform() {
		return platform;
	}

	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}

	public String getTargetUrl() {
		return targetUrl;
	}
}
