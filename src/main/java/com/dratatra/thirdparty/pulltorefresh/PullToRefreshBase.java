/*
 * Vertical layout with a loading header above a child view that subclasses create. Touches pass
 * through until a downward pull starts at the child's top; then onInterceptTouchEvent takes the
 * gesture, onTouchEvent sets the header to half the pull and picks the PULL or RELEASE label, and
 * a lift past the header height calls setRefreshing, which holds the header open and calls the
 * listeners until onRefreshComplete collapses it.
 */
package com.dratatra.thirdparty.pulltorefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A header (its ILoadingLayout) over the refreshable view. Pulling down from the top past the
 * header's height, or setRefreshing(), shows the header and calls the listener;
 * onRefreshComplete() hides it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		DISABLED, PULL_FROM_START
	}

	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final LoadingLayout header;
	private final int headerHeight;
	private final int touchSlop;

	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private boolean refreshing;
	private boolean pulling;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 60 dp in pixels: both the height a pull must reach to refresh and the height the header
		// holds while refreshing.
		headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new LoadingLayout(context);
		// The header starts collapsed at height 0.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// createRefreshableView runs inside this constructor, before any subclass field
		// initialisers, so an override must not rely on subclass fields.
		refreshableView = createRefreshableView(context, attrs);
		// Weight 1 gives the child all the height the header does not take.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新视图已在顶部时返回 true */
	protected abstract boolean isReadyForPullStart();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return header;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
	}

	/** This version never pulls from over-scrolling, so there is nothing to switch. */
	public void setPullToRefreshOverScrollEnabled(boolean enabled) {
	}

	/**
	 * Works the same from code as after a completed pull; refreshing stays true, blocking new
	 * pulls, until onRefreshComplete.
	 */
	public void setRefreshing() {
		refreshing = true;
		setHeaderHeight(headerHeight);
		header.setState(LoadingLayout.REFRESHING);
		// Both listener kinds may be set, and each is called.
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
		if (onRefreshListener2 != null) {
			onRefreshListener2.onPullDownToRefresh(this);
		}
	}

	public void onRefreshComplete() {
		refreshing = pulling = false;
		setHeaderHeight(0);
		header.setState(LoadingLayout.PULL);
	}

	private void setHeaderHeight(int height) {
		header.getLayoutParams().height = height;
		header.requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// DISABLED mode or a refresh in progress leaves every gesture to the child.
		return mode != Mode.DISABLED && !refreshing && startPull(ev);
	}

	/** 按下时记录位置；在顶部向下拉过 touchSlop 后开始拉动 */
	private boolean startPull(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() - downY > touchSlop
				&& isReadyForPullStart()) {
			pulling = true;
		}
		// Once true it stays true until the next down, so the rest of the gesture comes to
		// onTouchEvent.
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || refreshing) {
			return super.onTouchEvent(ev);
		}
		// a gesture no child took comes here from its start
		if (!pulling && !startPull(ev)) {
			// Returning true keeps this gesture's events coming here, so a later move can still
			// start the pull.
			return true;
		}
		// 拉动距离减半
		int pull = (int) Math.max(0, (ev.getY() - downY - touchSlop) / 2);
		// Example with touchSlop 24 and headerHeight 180: a finger 400 px below the down point
		// gives (400 - 24) / 2 = 188, past 180, so the label reads RELEASE.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setHeaderHeight(pull);
			header.setState(pull >= headerHeight ? LoadingLayout.RELEASE : LoadingLayout.PULL);
			break;
		case MotionEvent.ACTION_UP:
			if (pull >= headerHeight) {
				// A lift past the header height keeps it open and refreshes; a shorter pull
				// collapses it.
				setRefreshing();
			} else {
				onRefreshComplete();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture collapses the header without refreshing.
			onRefreshComplete();
			break;
		}
		return true;
	}

	/** 头部：图标加主标签和“最后更新”副标签 */
	private static class LoadingLayout extends LinearLayout implements ILoadingLayout {
		/**
		 * These values index labels, so they must stay 0, 1 and 2.
		 */
		static final int PULL = 0, RELEASE = 1, REFRESHING = 2;

		private final ImageView image;
		private final TextView label;
		private final TextView subLabel;
		/**
		 * Per-instance copy, changed by the label setters.
		 */
		private final CharSequence[] labels = { "下拉刷新", "松开刷新", "正在刷新..." };
		private int state;

		LoadingLayout(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			image = new ImageView(context);
			addView(image);
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			texts.setPadding((int) (10 * getResources().getDisplayMetrics().density), 0, 0, 0);
			label = new TextView(context);
			label.setText(labels[PULL]);
			texts.addView(label);
			subLabel = new TextView(context);
			subLabel.setTextSize(12);
			subLabel.setVisibility(GONE);
			texts.addView(subLabel);
			addView(texts);
		}

		void setState(int state) {
			this.state = state;
			label.setText(labels[state]);
		}

		private void setLabel(int forState, CharSequence text) {
			labels[forState] = text;
			// Reapplies the current state so a new label for it shows at once.
			setState(state);
		}

		public void setPullLabel(CharSequence pullLabel) {
			setLabel(PULL, pullLabel);
		}

		public void setRefreshingLabel(CharSequence refreshingLabel) {
			setLabel(REFRESHING, refreshingLabel);
		}

		public void setReleaseLabel(CharSequence releaseLabel) {
			setLabel(RELEASE, releaseLabel);
		}

		public void setLoadingDrawable(Drawable imageDrawable) {
			image.setImageDrawable(imageDrawable);
		}

		public void setLastUpdatedLabel(CharSequence text) {
			subLabel.setText(text);
			// The sub-label shows only while it has text; null or empty hides it.
			subLabel.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
		}

		public void setTextTypeface(Typeface tf) {
			label.setTypeface(tf);
			subLabel.setTypeface(tf);
		}

		public void setTextColor(int color) {
			label.setTextColor(color);
		}

		public void setSubTextColor(int color) {
			subLabel.setTextColor(color);
		}

		@SuppressWarnings("deprecation")
		public void setLoadingDrawableBg(Drawable imageDrawable) {
			// Sets the icon's background, not its image.
			image.setBackgroundDrawable(imageDrawable);
		}
	}
}
