/*
 * A ViewPager whose touch handling is turned off by one flag, so while it is off pages change only
 * from code.
 */
package com.dratatra.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止左右滑动的ViewPager. setScroll(false) stops swiping until setScroll(true).
 */
public class CustomViewPager extends ViewPager {

	private boolean scroll = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScroll(boolean scroll) {
		this.scroll = scroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With scroll false the pager takes no touches for swiping and leaves them to its
		// children.
		return scroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scroll && super.onTouchEvent(ev);
	}
}
