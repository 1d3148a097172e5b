package com.dratatra.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息。Called on the main thread or on a thread that has called Looper.prepare().
 */
public class ToastUtils {

	public static void displayTextShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void displayTextLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
