package com.dratatra.util;

import android.app.Activity;

public class DisplayUtil {

	/**
	 * dp转px，四舍五入
	 */
	public static float getPxByDp(Activity activity, float dp) {
		return dp * activity.getResources().getDisplayMetrics().density + 0.5f;
	}
}
