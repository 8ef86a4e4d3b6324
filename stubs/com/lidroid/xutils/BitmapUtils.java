// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a small working replacement with only the members this app calls; not the library's code.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into views: a hit in the process-wide memory cache (keyed by url) is set at once; otherwise the image
 * is fetched and decoded on a background pool and set on the main thread (ImageView: setImageBitmap, other views:
 * setBackground), unless display was called for that view with another url in the meantime.
 */
public class BitmapUtils {
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return Math.max(1, value.getRowBytes() * value.getHeight());
		}
	};
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, HttpUtils.daemonThreads("xutils-bitmap"));
	private static final Map<View, String> PENDING = new WeakHashMap<View, String>(); // touched on the main thread only

	private final Context context;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void display(final View view, final String url) {
		if (view == null) return;
		if (url == null || url.isEmpty()) {
			PENDING.remove(view);
			return;
		}
		Bitmap hit = CACHE.get(url);
		if (hit != null) {
			PENDING.remove(view);
			show(view, hit);
			return;
		}
		PENDING.put(view, url);
		final DisplayMetrics dm = context.getResources().getDisplayMetrics();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = null;
				try {
					bmp = decode(load(url), dm.widthPixels, dm.heightPixels);
				} catch (Exception e) {
					android.util.Log.w("BitmapUtils", "cannot load " + url + ": " + e);
				}
				if (bmp != null) CACHE.put(url, bmp);
				final Bitmap result = bmp;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(PENDING.get(view))) return;
						PENDING.remove(view);
						if (result != null) show(view, result);
					}
				});
			}
		});
	}

	/** Drops the image of this url from the memory cache, so the next display fetches it again. */
	public void clearCache(String url) {
		if (url != null) CACHE.remove(url);
	}

	private void show(View view, Bitmap bmp) {
		if (view instanceof ImageView) ((ImageView) view).setImageBitmap(bmp);
		else view.setBackground(new BitmapDrawable(context.getResources(), bmp));
	}

	private static byte[] load(String url) throws Exception {
		if (url.startsWith("/")) {
			InputStream in = new FileInputStream(url);
			try {
				return HttpUtils.readAll(in);
			} finally {
				in.close();
			}
		}
		URLConnection conn = new URL(url).openConnection();
		conn.setConnectTimeout(HttpUtils.TIMEOUT_MS);
		conn.setReadTimeout(HttpUtils.TIMEOUT_MS);
		try {
			if (conn instanceof HttpURLConnection) {
				int code = ((HttpURLConnection) conn).getResponseCode();
				if (code < 200 || code >= 300) throw new java.io.IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			try {
				return HttpUtils.readAll(in);
			} finally {
				in.close();
			}
		} finally {
			if (conn instanceof HttpURLConnection) ((HttpURLConnection) conn).disconnect();
		}
	}

	/** Decodes, subsampled by powers of two so that it is not much larger than the screen. */
	private static Bitmap decode(byte[] data, int maxW, int maxH) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, o);
		int sample = 1;
		if (maxW > 0 && maxH > 0) while (o.outWidth / (sample * 2) >= maxW || o.outHeight / (sample * 2) >= maxH) sample *= 2;
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, o);
	}
}
