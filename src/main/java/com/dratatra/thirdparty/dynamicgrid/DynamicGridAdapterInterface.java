package com.dratatra.thirdparty.dynamicgrid;

/**
 * Implemented by grid adapters whose items can be reordered by position.
 */
public interface DynamicGridAdapterInterface {
	/**
	 * Specifies how items can be rearranged.
	 */
	public void reorderItems(int originalPosition, int newPosition);

	/**
	 * Get the number of columns that the grid view should have.
	 */
	public int getColumnCount();
}
