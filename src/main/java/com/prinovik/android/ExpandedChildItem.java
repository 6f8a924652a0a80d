/*
 * Wraps one string, set by the constructor and returned by getChildItem.
 */
package com.prinovik.android;

public class ExpandedChildItem {

	public String childItem=null;
	
	public ExpandedChildItem(String category) {
		childItem=category;
	}
	
	public String getChildItem() {
		return childItem;
	}
	
}
