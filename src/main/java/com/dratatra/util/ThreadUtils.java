package com.dratatra.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

	private static Handler handler;

	/**
	 * Runs the task on the main thread after delay milliseconds.
	 */
	public static synchronized void schedule(Runnable runnable, long delay) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		handler.postDelayed(runnable, delay);
	}
}
