// Stand-in for the bigapple framework's preference value types (the ones the app passes).
package com.winupon.andframe.bigapple.utils.sharepreference.helper;

public enum Types {
	BOOLEAN, STRING
}
