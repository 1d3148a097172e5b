package com.dratatra.util;

import android.graphics.Color;

/**
 * Each method returns the night colour when isNightModel is true, otherwise the day colour.
 */
public class ColorUtil {
	/**
	 * 获取顶部按钮的背景色
	 * 
	 * @param isNightModel
	 * @return
	 */
	public static int getHeadBackgroundColor(boolean isNightModel) {
		// getVersionColor returns the same pair. Change both if they must keep matching.
		return isNightModel ? Color.rgb(26, 82, 118) : Color.rgb(51, 158, 226);
	}

	/**
	 * 获取标题文字色
	 * 
	 * @param isNightModel
	 * @return
	 */
	public static int getTitleTextColor(boolean isNightModel) {
		return isNightModel ? Color.rgb(157, 156, 156) : Color.WHITE;
	}

	/**
	 * 获取按钮文字色
	 * 
	 * @param isNightModel
	 * @return
	 */
	public static int getButtonTextColor(boolean isNightModel) {
		return isNightModel ? Color.rgb(156, 156, 156) : Color.WHITE;
	}

	/**
	 * 获取条目文字色
	 * 
	 * @param isNightModel
	 * @return
	 */
	public static int getLineTextColor(boolean isNightModel) {
		return isNightModel ? Color.rgb(116, 116, 116) : Color.rgb(51, 51, 51);
	}

	/**
	 * 获取条目背景色
	 * 
	 * @param isNightModel
	 * @return
	 */
	public static int getLineBackgoundColor(boolean isNightModel) {
		// getBackgroundColor and getEditTextBackgoundColor use this same pair, rgb(37, 37, 37) and
		// white.
		return isNightModel ? Color.rgb(37, 37, 37) : Color.WHITE;
	}

	/**
	 * 获取标签文字颜色
	 * 
	 * @param isNightModel
	 * @return
	 */
	public static int getTabTextColor(boolean isNightModel) {
		return isNightModel ? Color.rgb(89, 89, 89) : Color.rgb(107, 111, 113);
	}

	/**
	 * 获取选中标签文字色
	 * 
	 * @param isNightModel
	 * @return
	 */
	public static int getTabSelectTextColor(boolean isNightModel) {
		// The night value matches the night head background, rgb(26, 82, 118).
		return isNightModel ? Color.rgb(26, 82, 118) : Color.rgb(8, 163, 244);
	}

	/**
	 * 获取标签背景色
	 * 
	 * @param isNightModel
	 * @return
	 */
	public static int getTabBackgoundColor(boolean isNightModel) {
		return isNightModel ? Color.rgb(51, 51, 51) : Color.rgb(237, 237, 237);
	}

	/**
	 * 获取版本颜色
	 * 
	 * @param isNightModel
	 * @return
	 */
	public static int getVersionColor(boolean isNightModel) {
		return isNightModel ? Color.rgb(26, 82, 118) : Color.rgb(51, 158, 226);
	}

	/**
	 * 获取菜单文字色
	 * 
	 * @param isNightModel
	 * @return
	 */
	public static int getMenuTextColor(boolean isNightModel) {
		return isNightModel ? Color.rgb(131, 131, 131) : Color.WHITE;
	}

	/**
	 * 获取整个界面背景色
	 * 
	 * @param isNightModel
	 * @return
	 */
	public static int getBackgroundColor(boolean isNightModel) {
		return isNightModel ? Color.rgb(37, 37, 37) : Color.WHITE;
	}

	/**
	 * 获取文本输入框提示文字颜色
	 * 
	 * @param isNightModel
	 * @return
	 */
	public static int getEditTextHintTextColor(boolean isNightModel) {
		return isNightModel ? Color.rgb(77, 77, 77) : Color.rgb(209, 209, 209);
	}

	/**
	 * 获取文本输入框文字颜色
	 * 
	 * @param isNightModel
	 * @return
	 */
	public static int getEditTextColor(boolean isNightModel) {
		return isNightModel ? Color.rgb(77, 77, 77) : Color.rgb(55, 55, 55);
	}

	/**
	 * 获取文本输入框背景颜色
	 * 
	 * @param isNightModel
	 * @return
	 */
	public static int getEditTextBackgoundColor(boolean isNightModel) {
		return isNightModel ? Color.rgb(37, 37, 37) : Color.WHITE;
	}

}
