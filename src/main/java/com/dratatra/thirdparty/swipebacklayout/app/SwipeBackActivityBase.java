package com.dratatra.thirdparty.swipebacklayout.app;

import com.dratatra.thirdparty.swipebacklayout.SwipeBackLayout;

/**
 * Implemented by activities that can be closed with a swipe. setSwipeBackEnable switches the
 * gesture.
 */
public interface SwipeBackActivityBase {

	/**
	 * @return the SwipeBackLayout associated with this activity.
	 */
	public abstract SwipeBackLayout getSwipeBackLayout();

	public abstract void setSwipeBackEnable(boolean enable);

	/**
	 * Scroll out contentView and finish the activity
	 */
	public abstract void scrollToFinishActivity();
}
