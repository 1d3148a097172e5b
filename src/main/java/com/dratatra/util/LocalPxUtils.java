/*
 * Shared, mutable screen metrics, all zero until some code assigns them.
 */
package com.dratatra.util;

public abstract class LocalPxUtils {
	/**
	 * 屏幕分辨率的意思
	 */
	public static int densityDpi;
	/**
	 * 密度指一个物理尺寸(英寸或者厘米) 区间点的数目。值越大，信息量越大，越清晰。
	 */
	public static float density;
	
	public static int width;
	public static int height;
}
