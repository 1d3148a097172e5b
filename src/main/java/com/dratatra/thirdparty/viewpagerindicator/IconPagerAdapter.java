package com.dratatra.thirdparty.viewpagerindicator;

/**
 * Supplies one icon resource per page for icon-based indicators.
 */
public interface IconPagerAdapter {
	/**
	 * Get icon representing the page at {@code index} in the adapter.
	 */
	int getIconResId(int index);

	// From PagerAdapter
	int getCount();
}
