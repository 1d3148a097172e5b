// Stand-in for the Sina Weibo SDK's utilities: unique ids for share objects.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public abstract class Utility {

	public static String generateGUID() {
		return UUID.randomUUID().toString();
	}
}
