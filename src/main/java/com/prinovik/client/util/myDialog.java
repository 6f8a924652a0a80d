/*
 * A dialog built on the dialog layout with the platform's title bar removed. Callers find its
 * views by id and fill them after construction.
 */
package com.prinovik.client.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.prinovik.android.R;

/**
 * A dialog with a title, a close button and a body; the body holds the list lstTemplates.
 */
public class myDialog extends Dialog {

	public myDialog(Context context) {
		super(context);
		// Must come before setContentView, because the platform rejects window features once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog);
	}
}
