package com.example.pengxxad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

import com.lidroid.xutils.HttpUtils;

/** Starts the stand-in backend once per JVM, before GlobalContants reads pengxx.server, and waits on replies. */
public final class TestSupport {

	public static final BackendServer SERVER;

	static {
		SERVER = BackendServer.start(0);
		System.setProperty("pengxx.server", SERVER.getBaseUrl());
	}

	private TestSupport() {
	}

	/** Runs the main looper until the condition holds (replies arrive on worker threads). */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until every request sent so far has been answered and its reply handled. */
	public static void settle() {
		ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(HttpUtils.class, "EXECUTOR");
		waitUntil(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
	}

	/** Flings a list from its top to its bottom as a user's swipe does; its scroll listener sees the fling end there. */
	public static void scrollToEnd(android.widget.AbsListView list) {
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		list.smoothScrollBy(100000, 1000);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
	}

	/** Logs a seed user in the way UserLogin stores it. */
	public static void login(Context context, int id) {
		context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putInt("id", id).commit();
	}
}
