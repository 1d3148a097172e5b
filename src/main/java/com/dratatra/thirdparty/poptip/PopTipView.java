/*
 * Draws a rounded box with centred text and a triangular arrow on one side, and keeps the box's
 * margins in its parent such that the arrow tip lands on the anchor. The set_ methods turn dp into
 * pixels; onMeasure adds the arrow's height on the arrow's axis; before each draw the placer runs
 * place(), which derives the margins from window positions and cancels the draw while they change;
 * onDraw then paints box, arrow and text.
 */
package com.dratatra.thirdparty.poptip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.dratatra.util.ColorUtil;

/**
 * A box with its text and an arrow on the side given by the ArrowLocation. Inside a
 * PopTipRelativeLayout it places itself (by its margins) so that the arrow points at the anchor.
 * Sizes are set in dp.
 */
public class PopTipView extends View {

	private final View anchor;
	private final float density;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ArrowLocation arrowLocation = ArrowLocation.top;
	private int width;
	private int height;
	private int arrowWidth;
	private int offsetX;
	private int offsetY;
	/** 箭头随框移回父布局内时的偏移 */
	private int shift;
	private String text = "";

	private final ViewTreeObserver.OnPreDrawListener placer = new ViewTreeObserver.OnPreDrawListener() {
		public boolean onPreDraw() {
			// Returning false cancels this draw, so frames with stale margins are skipped until
			// place() finds them unchanged.
			return !place();
		}
	};

	public PopTipView(Context context, View anchor) {
		super(context);
		this.anchor = anchor;
		density = getResources().getDisplayMetrics().density;
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(13 * density);
		initModel(false);
		setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void set_width(int width) {
		this.width = (int) (width * density);
	}

	public void set_height(int height) {
		this.height = (int) (height * density);
	}

	public void set_arrow_location(ArrowLocation arrowLocation) {
		this.arrowLocation = arrowLocation;
	}

	public void set_arrow_width(int arrowWidth) {
		this.arrowWidth = (int) (arrowWidth * density);
	}

	/** 箭头尖相对锚点中心的偏移 (dp) */
	public void set_arrow_point_offset(int x, int y) {
		offsetX = (int) (x * density);
		offsetY = (int) (y * density);
	}

	public void set_pop_text(String text) {
		this.text = text;
		invalidate();
	}

	public void setHideOnClick(boolean hideOnClick) {
		setOnClickListener(hideOnClick ? new OnClickListener() {
			public void onClick(View v) {
				hide();
			}
		} : null);
		setClickable(hideOnClick);
	}

	public void hide() {
		setVisibility(GONE);
	}

	public void initModel(boolean night) {
		paint.setColor(ColorUtil.getHeadBackgroundColor(night));
		textPaint.setColor(ColorUtil.getTitleTextColor(night));
		invalidate();
	}

	private int arrowHeight() {
		// Example: an arrow 12 px wide is 8 px high.
		return arrowWidth * 2 / 3;
	}

	private boolean vertical() {
		// The enum name decides: top_left and bottom_right count as vertical, left_top does not.
		return arrowLocation.name().startsWith("top") || arrowLocation.name().startsWith("bottom");
	}

	/** 箭头中心到所在边起点的距离 */
	private int arrowAt(int sideLength) {
		String name = arrowLocation.name();
		// With arrowWidth 12 and a side of 200: a _left or _top suffix gives 24, _right or _bottom
		// gives 176, no suffix gives 100.
		if (name.endsWith("_left") || name.endsWith("_top")) {
			return arrowWidth * 2;
		}
		if (name.endsWith("_right") || name.endsWith("_bottom")) {
			return sideLength - arrowWidth * 2;
		}
		return sideLength / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: a top arrow with width 200, height 40 and arrowWidth 12 measures 200 by 48; a
		// left arrow measures 208 by 40.
		setMeasuredDimension(vertical() ? width : width + arrowHeight(), vertical() ? height + arrowHeight() : height);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnPreDrawListener(placer);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnPreDrawListener(placer);
		super.onDetachedFromWindow();
	}

	/**
	 * Puts the arrow's point on the anchor (offset included) by setting the margins. Returns true
	 * when they changed, so that the draw waits for the new layout.
	 */
	private boolean place() {
		int[] parentAt = new int[2];
		int[] anchorAt = new int[2];
		((View) getParent()).getLocationInWindow(parentAt);
		anchor.getLocationInWindow(anchorAt);
		int ax = anchorAt[0] - parentAt[0];
		int ay = anchorAt[1] - parentAt[1];
		int left;
		int top;
		switch (arrowLocation) {
		case top:
		case top_left:
		case top_right:
			// Example: anchor at x 100 and 80 wide, offsetX 0, plain top arrow, width 200: left =
			// 100 + 40 - 100 = 40, centring the arrow under the anchor.
			left = ax + anchor.getWidth() / 2 + offsetX - arrowAt(width);
			top = ay + anchor.getHeight() + offsetY;
			break;
		case bottom:
		case bottom_left:
		case bottom_right:
			left = ax + anchor.getWidth() / 2 + offsetX - arrowAt(width);
			// The arrow tip, height + arrowHeight below the box top, lands on the anchor's top
			// edge plus offsetY.
			top = ay + offsetY - height - arrowHeight();
			break;
		case left:
		case left_top:
		case left_bottom:
			left = ax + anchor.getWidth() + offsetX;
			top = ay + anchor.getHeight() / 2 + offsetY - arrowAt(height);
			break;
		default:
			// Every other location is drawn with the arrow on the right, so the box ends
			// arrowHeight left of the anchor's left edge.
			left = ax + offsetX - width - arrowHeight();
			top = ay + anchor.getHeight() / 2 + offsetY - arrowAt(height);
			break;
		}
		if (vertical()) {
			// The box stays inside the parent; the arrow still points at the anchor.
			int inside = Math.max(0, Math.min(left, ((View) getParent()).getWidth() - width));
			// Example: parent 360 wide, width 200, left 200 gives inside 160 and shift 40, so
			// onDraw moves the arrow 40 px right and it stays on the anchor.
			shift = left - inside;
			left = inside;
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		// Unchanged margins let the draw go ahead; without this check every frame would request a
		// new layout.
		if (params.leftMargin == left && params.topMargin == top) {
			return false;
		}
		params.leftMargin = left;
		params.topMargin = top;
		requestLayout();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int a = arrowHeight();
		int half = arrowWidth / 2;
		String name = arrowLocation.name();
		// One edge of the box is then moved in to leave room for the arrow.
		RectF box = new RectF(0, 0, getWidth(), getHeight());
		Path arrow = new Path();
		if (name.startsWith("top")) {
			box.top = a;
			int c = arrowAt(width) + shift;
			arrow.moveTo(c - half, a);
			arrow.lineTo(c, 0);
			arrow.lineTo(c + half, a);
		} else if (name.startsWith("bottom")) {
			box.bottom = height;
			int c = arrowAt(width) + shift;
			arrow.moveTo(c - half, height);
			arrow.lineTo(c, height + a);
			arrow.lineTo(c + half, height);
		} else if (name.startsWith("left")) {
			box.left = a;
			// Side arrows use no shift, since only boxes with vertical arrows are clamped into the
			// parent.
			int c = arrowAt(height);
			arrow.moveTo(a, c - half);
			arrow.lineTo(0, c);
			arrow.lineTo(a, c + half);
		} else {
			box.right = width;
			int c = arrowAt(height);
			arrow.moveTo(width, c - half);
			arrow.lineTo(width + a, c);
			arrow.lineTo(width, c + half);
		}
		arrow.close();
		float radius = 4 * density;
		canvas.drawRoundRect(box, radius, radius, paint);
		canvas.drawPath(arrow, paint);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// ascent is negative, so subtracting half of ascent plus descent puts the text's middle on
		// the box centre; Align.CENTER does the horizontal centring.
		canvas.drawText(text, box.centerX(), box.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
	}
}
