package com.dratatra.thirdparty.residemenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Sits between the window's decor and its content. Opening shrinks the content by the scale value
 * toward the side opposite the menu and shows the menu behind it; a tap on the shrunk content
 * closes it. A horizontal swipe opens it unless it starts on an ignored view.
 */
public class ResideMenu extends FrameLayout {

	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;

	public interface OnMenuListener {
		public void openMenu();

		public void closeMenu();
	}

	private final RelativeLayout menuHolder;
	private final List<View> ignoredViews = new ArrayList<View>();
	private final int touchSlop;
	private View content;
	private OnMenuListener menuListener;
	private float scaleValue = 0.5f;
	private boolean opened;
	// true while the rest of a gesture is swallowed
	private boolean swallow;
	private boolean ignoredTouch;
	private float downX;
	private float downY;

	public ResideMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		menuHolder = new RelativeLayout(context);
		menuHolder.setVisibility(GONE);
		addView(menuHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Moves the decor's child into this view; the content frame (android.R.id.content) and its
	 * children stay as they are.
	 */
	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content);
		decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setRightMenu(View menu, RelativeLayout.LayoutParams params) {
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		menuHolder.removeAllViews();
		menuHolder.addView(menu, params);
	}

	public void setMenuListener(OnMenuListener listener) {
		menuListener = listener;
	}

	public void setScaleValue(float scaleValue) {
		this.scaleValue = scaleValue;
	}

	public void setBackground(int resId) {
		setBackgroundResource(resId);
	}

	public void addIgnoredView(View view) {
		ignoredViews.add(view);
	}

	public boolean isOpened() {
		return opened;
	}

	public void openMenu(int direction) {
		opened = true;
		menuHolder.setVisibility(VISIBLE);
		content.setPivotX(direction == DIRECTION_RIGHT ? 0 : getWidth());
		content.setPivotY(getHeight() / 2f);
		content.animate().scaleX(scaleValue).scaleY(scaleValue).setDuration(250).setListener(null);
		if (menuListener != null) {
			menuListener.openMenu();
		}
	}

	public void closeMenu() {
		opened = false;
		content.animate().scaleX(1f).scaleY(1f).setDuration(250).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (!opened) {
					menuHolder.setVisibility(GONE);
				}
			}
		});
		if (menuListener != null) {
			menuListener.closeMenu();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			swallow = false;
			downX = ev.getX();
			downY = ev.getY();
			ignoredTouch = isInIgnoredView(ev);
			if (opened && isOnContent(ev)) {
				closeMenu();
				swallow = true;
			}
		} else if (action == MotionEvent.ACTION_MOVE && !opened && !swallow && !ignoredTouch) {
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > 3 * touchSlop && Math.abs(dx) > 2 * Math.abs(ev.getY() - downY)) {
				// 手指左滑打开右侧菜单，右滑打开左侧
				openMenu(dx < 0 ? DIRECTION_RIGHT : DIRECTION_LEFT);
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				swallow = true;
			}
		}
		return swallow || super.dispatchTouchEvent(ev);
	}

	private boolean isOnContent(MotionEvent ev) {
		RectF rect = new RectF(0, 0, content.getWidth(), content.getHeight());
		content.getMatrix().mapRect(rect);
		rect.offset(content.getLeft(), content.getTop());
		return rect.contains(ev.getX(), ev.getY());
	}

	private boolean isInIgnoredView(MotionEvent ev) {
		int[] location = new int[2];
		for (View view : ignoredViews) {
			view.getLocationOnScreen(location);
			if (ev.getRawX() >= location[0] && ev.getRawX() < location[0] + view.getWidth()
					&& ev.getRawY() >= location[1] && ev.getRawY() < location[1] + view.getHeight()) {
				return true;
			}
		}
		return false;
	}
}
