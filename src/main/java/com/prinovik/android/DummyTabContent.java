/*
 * Gives a TabHost content for each tab. Every tag gets a new blank view built on the stored
 * context.
 */
package com.prinovik.android;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * An empty view for each tab; the tab's fragment shows in realtabcontent instead.
 */
public class DummyTabContent implements TabHost.TabContentFactory {
	private Context mContext;

	public DummyTabContent(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		// The tag is ignored, and each call makes a new, empty view.
		return new View(mContext);
	}
}
