// Stand-in for the bigapple framework's toast helper. Needs a thread with a Looper, like Toast itself.
package com.winupon.andframe.bigapple.utils;

import android.content.Context;
import android.widget.Toast;

public abstract class ToastUtils {

	public static void displayTextShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
