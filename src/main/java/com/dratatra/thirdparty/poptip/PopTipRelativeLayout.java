/*
 * A RelativeLayout whose show method simply adds the given view as a child. The constructors
 * forward to RelativeLayout, which allows both code creation and XML inflation.
 */
package com.dratatra.thirdparty.poptip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class PopTipRelativeLayout extends RelativeLayout {

	public PopTipRelativeLayout(Context context) {
		super(context);
	}

	public PopTipRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PopTipRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void show(View view) {
		addView(view);
	}
}
