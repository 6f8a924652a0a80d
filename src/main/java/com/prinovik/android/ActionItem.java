/*
 * Holds the data of one popup entry; QuickAction reads its icon and title when the item is added,
 * and its id and sticky flag on each tap.
 */
package com.prinovik.android;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction popup: an id, a title and an icon. A sticky item leaves the popup
 * open after a tap.
 */
public class ActionItem {
	/**
	 * Stays -1 for items made with the empty constructor, because no setter changes it;
	 * QuickAction passes it to the click listener unchanged.
	 */
	private int actionId = -1;
	private String title;
	private Drawable icon;
	private boolean sticky;

	public ActionItem() {
	}

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public Drawable getIcon() {
		return icon;
	}

	public int getActionId() {
		return actionId;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	public boolean isSticky() {
		return sticky;
	}
}
