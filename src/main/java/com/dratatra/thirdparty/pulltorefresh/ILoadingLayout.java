/*
 * Contract for a pull-to-refresh loading view. Callers set the pull, release and refreshing
 * labels, the last-updated label, the loading drawable and its background, and the typeface, text
 * colors and background color.
 */
package com.dratatra.thirdparty.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * 设置加载Drawable
	 * 
	 * @param imageDrawable
	 */
	public void setLoadingDrawable(Drawable imageDrawable);

	public void setLastUpdatedLabel(CharSequence label);

	public void setTextTypeface(Typeface tf);

	public void setTextColor(int color);

	public void setSubTextColor(int color);

	public void setBackgroundColor(int color);

	public void setLoadingDrawableBg(Drawable imageDrawable);
}
