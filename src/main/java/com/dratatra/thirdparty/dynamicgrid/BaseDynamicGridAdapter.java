/*
 * Keeps its own list of grid items, copied in at construction and replaced by set(); set() and
 * reorderItems() both notify the view after changing the list.
 */
package com.dratatra.thirdparty.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over its own copy of a list; reorderItems moves one item (remove, then insert).
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter implements DynamicGridAdapterInterface {

	private final Context context;
	private final List<Object> items = new ArrayList<Object>();
	private final int columnCount;

	protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
		this.context = context;
		this.columnCount = columnCount;
		this.items.addAll(items);
	}

	public Context getContext() {
		return context;
	}

	public void set(List<?> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an item's id changes when it moves.
		return position;
	}

	@Override
	public void reorderItems(int originalPosition, int newPosition) {
		// newPosition indexes the list after removal: for [A, B, C, D], reorderItems(0, 2) removes
		// A to get [B, C, D] and inserts it at 2, giving [B, C, A, D].
		items.add(newPosition, items.remove(originalPosition));
		notifyDataSetChanged();
	}

	@Override
	public int getColumnCount() {
		return columnCount;
	}
}
