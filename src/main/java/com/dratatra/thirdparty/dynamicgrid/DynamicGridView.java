/*
 * Grid in which one item can be dragged to a new cell. startEditMode picks the child at the given
 * position, starts the wobble on the visible children and calls onDragStarted; onTouchEvent then
 * moves that child with the finger, and on release drop() clamps the target to startOrderPosition,
 * asks the adapter to reorder and calls onDragPositionsChanged. stopEditMode undoes the wobble and
 * the translation, and getChildDrawingOrder draws the dragged child last.
 */
package com.dratatra.thirdparty.dynamicgrid;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * startEditMode(position) lets the user drag that item (it follows the finger, drawn on top).
 * Dropped on another cell, the adapter reorders and OnDragListener is told. Items before the start
 * order position never move.
 */
public class DynamicGridView extends GridView {

	public interface OnDragListener {
		public void onDragStarted(int position);

		public void onDragPositionsChanged(int oldPosition, int newPosition);
	}

	private OnDragListener dragListener;
	private boolean wobbleInEditMode = true;
	private final List<ObjectAnimator> wobbles = new ArrayList<ObjectAnimator>();
	private int startOrderPosition;
	private int dragPosition = INVALID_POSITION;
	private View dragView;
	private float downX;
	private float downY;

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this, getChildDrawingOrder is never called and the dragged child could be drawn
		// under its neighbours.
		setChildrenDrawingOrderEnabled(true);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The adapter must implement DynamicGridAdapterInterface; any other adapter fails this
		// cast.
		setNumColumns(((DynamicGridAdapterInterface) adapter).getColumnCount());
	}

	public void setOnDragListener(OnDragListener dragListener) {
		this.dragListener = dragListener;
	}

	public void setWobbleInEditMode(boolean wobbleInEditMode) {
		this.wobbleInEditMode = wobbleInEditMode;
	}

	public void setStartOrderPosition(int startOrderPosition) {
		this.startOrderPosition = startOrderPosition;
	}

	public void startEditMode(int position) {
		stopEditMode();
		dragPosition = position;
		// Child indexes count from the first visible item, so position 7 with first visible 4 is
		// child 3.
		dragView = getChildAt(position - getFirstVisiblePosition());
		if (wobbleInEditMode) {
			for (int i = 0; i < getChildCount(); i++) {
				// Each visible child rocks between -2 and 2 degrees, 120 ms each way, until
				// cancelled.
				ObjectAnimator wobble = ObjectAnimator.ofFloat(getChildAt(i), "rotation", -2f, 2f);
				wobble.setDuration(120);
				wobble.setRepeatMode(ValueAnimator.REVERSE);
				wobble.setRepeatCount(ValueAnimator.INFINITE);
				wobble.start();
				wobbles.add(wobble);
			}
		}
		if (dragListener != null) {
			dragListener.onDragStarted(position);
		}
	}

	public void stopEditMode() {
		for (ObjectAnimator wobble : wobbles) {
			wobble.cancel();
			((View) wobble.getTarget()).setRotation(0);
		}
		wobbles.clear();
		if (dragView != null) {
			dragView.setTranslationX(0);
			dragView.setTranslationY(0);
		}
		dragView = null;
		dragPosition = INVALID_POSITION;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The down point is saved even outside edit mode, so a drag started by a long press is
			// measured from where the finger first went down.
			downX = ev.getX();
			downY = ev.getY();
		}
		if (dragView == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			dragView.setTranslationX(ev.getX() - downX);
			dragView.setTranslationY(ev.getY() - downY);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The superclass gets a cancel instead of the up, so the grid does not treat the drop
			// as a click.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			int from = dragPosition;
			dragView.setTranslationX(0);
			dragView.setTranslationY(0);
			dragView = null;
			// Only a lift reorders; a cancelled gesture just snaps the item back.
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				drop(from, pointToPosition((int) ev.getX(), (int) ev.getY()));
			}
			break;
		}
		return true;
	}

	private void drop(int from, int to) {
		if (to == INVALID_POSITION) {
			return;
		}
		// With startOrderPosition 2, a drop on cell 0 from cell 4 becomes a move to cell 2.
		to = Math.max(to, startOrderPosition);
		if (to == from) {
			return;
		}
		((DynamicGridAdapterInterface) getAdapter()).reorderItems(from, to);
		if (dragListener != null) {
			dragListener.onDragPositionsChanged(from, to);
		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// 拖动中的项最后画
		int dragIndex = dragView == null ? -1 : indexOfChild(dragView);
		if (dragIndex < 0) {
			return i;
		}
		if (i == childCount - 1) {
			return dragIndex;
		}
		// Example with 5 children and the dragged one at index 1: draw steps 0 to 4 give children
		// 0, 2, 3, 4, 1.
		return i >= dragIndex ? i + 1 : i;
	}
}
