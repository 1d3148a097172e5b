package com.dratatra.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示信息。Called on any thread: a worker's toast is shown on the main thread, so the worker's
 * looper may end as soon as its work is done.
 */
public class ToastUtils {

	public static void displayTextShort(Context context, String text) {
		display(context, text, Toast.LENGTH_SHORT);
	}

	public static void displayTextLong(Context context, String text) {
		display(context, text, Toast.LENGTH_LONG);
	}

	private static void display(final Context context, final String text, final int duration) {
		Runnable show = new Runnable() {
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}
}
