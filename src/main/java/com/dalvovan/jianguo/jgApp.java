/*
 * Keeps one process-wide Application reference, set in onCreate and read through getInstance, and
 * owns a NotificationCenter that passes keyed messages between objects. Observers register an
 * object and a method name under a key. sendNotification copies that key's list under the lock,
 * then posts one reflective call per entry to the main looper. Delivery therefore always happens
 * on the main thread and never inside the sender's own call. getInstance returns null until
 * onCreate has run.
 */
package com.dalvovan.jianguo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lt.app.AppHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The jianguo Application: hands its context to the helpers and keeps the notification centre.
 */
public class jgApp extends Application {
	/**
	 * Null before onCreate; set there and never cleared.
	 */
	private static jgApp instance;
	private final NotificationCenter notificationCenter = new NotificationCenter();

	public static jgApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AppHelper.Instance().init(this);
	}

	public NotificationCenter getNotificationCenter() {
		return notificationCenter;
	}

	/**
	 * Observers name, per key, one public method taking an Object; sendNotification calls it on
	 * the main thread with the object sent.
	 */
	public static class NotificationCenter {
		/**
		 * Each entry is {observer, methodName}. One observer may sit under a key several times,
		 * and each entry gets its own call.
		 */
		private final Map<String, List<Object[]>> observers = new HashMap<>();
		private final Handler handler = new Handler(Looper.getMainLooper());

		public synchronized void addObserver(Object observer, String key, String methodName) {
			List<Object[]> list = observers.get(key);
			if (list == null) {
				list = new ArrayList<>();
				observers.put(key, list);
			}
			list.add(new Object[]{observer, methodName});
		}

		public synchronized void removeObserver(Object observer, String key) {
			List<Object[]> list = observers.get(key);
			if (list != null) {
				// Compares by identity, so it drops every entry of that observer under this key,
				// whatever method name each entry used.
				list.removeIf(entry -> entry[0] == observer);
			}
		}

		public void sendNotification(String key, Object obj) {
			List<Object[]> targets;
			synchronized (this) {
				List<Object[]> list = observers.get(key);
				// Copied under the lock so that adding or removing observers while the posts are
				// queued does not change this round's targets.
				targets = list == null ? new ArrayList<>() : new ArrayList<>(list);
			}
			for (Object[] entry : targets) {
				handler.post(() -> {
					try {
						// Looked up on the runtime class at delivery time. A missing or non-public
						// method, or an exception thrown inside it, is rethrown as
						// IllegalStateException on the main thread.
						Method method = entry[0].getClass().getMethod((String) entry[1], Object.class);
						method.invoke(entry[0], obj);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException("Observer of " + key + " has no public " + entry[1] + "(Object)", e);
					}
				});
			}
		}
	}
}
