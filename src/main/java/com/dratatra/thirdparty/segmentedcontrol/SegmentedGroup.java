package com.dratatra.thirdparty.segmentedcontrol;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A RadioGroup whose RadioButtons show as one bar of segments: rounded ends, the checked
 * segment filled.
 */
public class SegmentedGroup extends RadioGroup {

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param textColor 未选中文字色
	 * @param checkedTextColor 选中文字色
	 * @param backgroundColor 未选中背景色
	 * @param checkedColor 选中背景色
	 * @param borderColor 边框色
	 */
	@SuppressWarnings("deprecation")
	public void setColor(int textColor, int checkedTextColor, int backgroundColor, int checkedColor,
			int borderColor) {
		float r = 5 * getResources().getDisplayMetrics().density;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			RadioButton button = (RadioButton) getChildAt(i);
			float left = i == 0 ? r : 0;
			float right = i == count - 1 ? r : 0;
			float[] radii = { left, left, right, right, right, right, left, left };
			StateListDrawable background = new StateListDrawable();
			background.addState(new int[] { android.R.attr.state_checked },
					segment(checkedColor, borderColor, radii));
			background.addState(new int[0], segment(backgroundColor, borderColor, radii));
			button.setBackgroundDrawable(background);
			button.setButtonDrawable(null);
			button.setGravity(Gravity.CENTER);
			button.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_checked }, {} },
					new int[] { checkedTextColor, textColor }));
		}
	}

	private Drawable segment(int color, int borderColor, float[] radii) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setStroke((int) getResources().getDisplayMetrics().density, borderColor);
		drawable.setCornerRadii(radii);
		return drawable;
	}
}
