/*
 * Toggles a side menu by switching the visibility of child 0 instead of scrolling. The menu is
 * hidden once inflation ends, so the screen opens showing only the content.
 */
package com.prinovik.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A horizontal layout whose first child is a side menu beside the content. scroll() opens the
 * menu when it is closed and closes it when it is open.
 */
public class ScrollerLinearLayout extends LinearLayout {

	public ScrollerLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Needs at least one child from XML, because getChildAt(0) is used without a check here
		// and in the methods below.
		getChildAt(0).setVisibility(View.GONE);
	}

	public void scroll() {
		// GONE rather than INVISIBLE, so the closed menu takes no width and the content fills the
		// row.
		getChildAt(0).setVisibility(isScrollerOpen() ? View.GONE : View.VISIBLE);
	}

	public boolean isScrollerOpen() {
		return getChildAt(0).getVisibility() == View.VISIBLE;
	}
}
