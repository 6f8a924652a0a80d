/*
 * Builds a drop-down popup from a layout chosen by orientation and adds one inflated row per
 * ActionItem to its track. Each row's click handler keeps the item's index from the moment it was
 * added. It reports that index and the action id to the click listener, then dismisses the popup
 * unless the item is sticky. Every dismissal, whether from a tap on an item or outside the popup,
 * reaches PopupWindow's dismiss callback, which is forwarded to this class's own dismiss listener.
 */
package com.prinovik.android;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup of action items shown under an anchor view. A tap on an item calls the listener with
 * the item's position and action id, then closes the popup unless the item is sticky.
 */
public class QuickAction implements PopupWindow.OnDismissListener {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private LayoutInflater mInflater;
	private PopupWindow mWindow;
	private ViewGroup mTrack;
	/**
	 * Fixed at construction. Both the popup layout and every item layout are picked from it, and
	 * any value other than VERTICAL counts as horizontal.
	 */
	private int mOrientation;
	/**
	 * Kept in the same order as the rows in mTrack, so getActionItem(i) is the item whose tap
	 * reports position i.
	 */
	private List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;

	public QuickAction(Context context) {
		this(context, HORIZONTAL);
	}

	public QuickAction(Context context, int orientation) {
		mOrientation = orientation;
		mInflater = LayoutInflater.from(context);
		// Inflated without a parent because the PopupWindow becomes its container. The layout must
		// contain a ViewGroup with the id tracks.
		View rootView = mInflater.inflate(orientation == VERTICAL ? R.layout.popup_vertical : R.layout.popup_horizontal, null);
		mTrack = (ViewGroup) rootView.findViewById(R.id.tracks);
		// The last argument makes the window focusable, so it takes key and touch focus while it
		// is shown.
		mWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mWindow.setBackgroundDrawable(new ColorDrawable(0xFF333333));
		// Together with the background set just above, this lets a tap outside the popup dismiss
		// it.
		mWindow.setOutsideTouchable(true);
		// Sends every dismissal, whether from dismiss() or from an outside tap, through onDismiss
		// below.
		mWindow.setOnDismissListener(this);
	}

	public ActionItem getActionItem(int index) {
		return actionItems.get(index);
	}

	public void addActionItem(final ActionItem action) {
		// Read before the add, so the first item gets 0 and the second gets 1; the click handler
		// keeps this value.
		final int pos = actionItems.size();
		actionItems.add(action);
		// mTrack is passed only for its layout params and the row is not attached here; addView
		// below attaches it.
		View container = mInflater.inflate(mOrientation == VERTICAL ? R.layout.action_item_vertical : R.layout.action_item_horizontal, mTrack, false);
		((ImageView) container.findViewById(R.id.iv_icon)).setImageDrawable(action.getIcon());
		((TextView) container.findViewById(R.id.tv_title)).setText(action.getTitle());
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
				}
				// The listener runs first, so it still sees the popup open. A sticky item leaves
				// the popup open for further taps.
				if (!action.isSticky()) {
					dismiss();
				}
			}
		});
		mTrack.addView(container);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	/** 0 shows the popup without animation; any other style animates it as the platform animates a dialog. */
	public void setAnimStyle(int animStyle) {
		mWindow.setAnimationStyle(animStyle == 0 ? 0 : android.R.style.Animation_Dialog);
	}

	public void show(View anchor) {
		// Places the popup below the anchor, lined up with the anchor's left edge.
		mWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	@Override
	public void onDismiss() {
		if (mDismissListener != null) {
			mDismissListener.onDismiss();
		}
	}

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}
}
