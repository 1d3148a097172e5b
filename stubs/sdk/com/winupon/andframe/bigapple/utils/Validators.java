// Stand-in for the bigapple framework's validators: emptiness test for strings.
package com.winupon.andframe.bigapple.utils;

public abstract class Validators {

	/** true for null or "" */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
