// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a small working replacement with only the members this app calls; not the library's code.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills @ViewInject fields and wires @OnClick methods of a handler, declared in its class and its superclasses up to
 * (excluding) the first android.*, androidx.*, java.* or javax.* class. Only views that are found are used: a field
 * whose id is not in the given activity/view keeps its value, so one handler can be injected from several layouts.
 */
public class ViewUtils {
	private ViewUtils() {
	}

	/** Looks the ids up in the activity's window (activity.findViewById). */
	public static void inject(Activity activity) {
		inject(activity, activity, null);
	}

	/** Looks the ids up in root (root.findViewById). */
	public static void inject(Object handler, View root) {
		inject(handler, null, root);
	}

	private static void inject(final Object handler, Activity activity, View root) {
		for (Class<?> c = handler.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null) continue;
				View v = find(activity, root, vi.value());
				if (v == null) continue;
				try {
					f.setAccessible(true);
					f.set(handler, v);
				} catch (Exception e) {
					Log.e("ViewUtils", "cannot inject " + c.getName() + "." + f.getName() + ": " + e);
				}
			}
			for (final Method m : c.getDeclaredMethods()) {
				OnClick oc = m.getAnnotation(OnClick.class);
				if (oc == null) continue;
				m.setAccessible(true);
				for (int id : oc.value()) {
					View v = find(activity, root, id);
					if (v != null) v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							invoke(handler, m, view);
						}
					});
				}
			}
		}
	}

	private static View find(Activity activity, View root, int id) {
		return activity != null ? activity.findViewById(id) : root != null ? root.findViewById(id) : null;
	}

	private static boolean isFramework(Class<?> c) {
		String n = c.getName();
		return n.startsWith("android.") || n.startsWith("androidx.") || n.startsWith("java.") || n.startsWith("javax.");
	}

	private static void invoke(Object handler, Method m, View view) {
		try {
			if (m.getParameterTypes().length == 0) m.invoke(handler);
			else m.invoke(handler, view);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException) throw (RuntimeException) t;
			if (t instanceof Error) throw (Error) t;
			throw new RuntimeException(t);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
