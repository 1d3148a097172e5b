package com.dratatra.thirdparty.poptip;

/**
 * Where a pop tip's arrow sits. Compound names give the side first, then its end.
 */
public enum ArrowLocation {
	/** 箭头在左上角 */
	left_top,
	/** 箭头在左下角 */
	left_bottom,
	/** 箭头在右上角 */
	right_top,
	/** 箭头在右下角 */
	right_bottom,
	/** 箭头在上方，靠左边 */
	top_left,
	/** 箭头在上方，靠右边  */
	top_right,
	/** 箭头在底部左边 */
	bottom_left,
	/** 箭头在底部右边 */
	bottom_right,
	/** 箭头在上方居中 */
	top,
	/** 箭头在底部居中 */
	bottom,
	/** 箭头在左边居中 */
	left,
	/** 箭头在右面居中 */
	right;

}
