// Stand-in for the bigapple framework's string helpers: joining with a separator.
package com.winupon.andframe.bigapple.utils;

import java.util.Iterator;

public abstract class StringUtils {

	/** null elements add nothing but still get their separator */
	public static String join(Iterator<?> iterator, String separator) {
		StringBuilder sb = new StringBuilder();
		while (iterator.hasNext()) {
			Object o = iterator.next();
			if (o != null) {
				sb.append(o);
			}
			if (iterator.hasNext()) {
				sb.append(separator);
			}
		}
		return sb.toString();
	}
}
