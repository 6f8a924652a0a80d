/*
 * Feeds an ExpandableListView from two parallel lists. groups holds the heading texts; children
 * holds, at the same index, the ExpandedChildItem rows under that heading. Row views are inflated
 * once and reused through convertView, and only their text is reset on each bind. Every position
 * passed in must exist in these lists, because they are read without bounds checks.
 */
package com.prinovik.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter of the send form's side menu: headings as group rows, their items as child rows.
 */
public class SendSmsAdapter extends BaseExpandableListAdapter {
	private Context context;
	private ArrayList<String> groups;
	/**
	 * Must hold one inner list per group, in the same order; a group without one makes
	 * getChildrenCount and getChild throw.
	 */
	private ArrayList<ArrayList<ExpandedChildItem>> children;

	public SendSmsAdapter(Context context, ArrayList<String> groups, ArrayList<ArrayList<ExpandedChildItem>> children) {
		this.context = context;
		this.groups = groups;
		this.children = children;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Ids are only positions, which is why hasStableIds returns false: after the lists change,
		// the same id can point at a different row.
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The parent supplies layout params only and the row is not attached, because the list
			// view adds the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.child_row, parent, false);
		}
		ExpandedChildItem item = (ExpandedChildItem) getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.childname)).setText(item.getChildItem());
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public int getGroupCount() {
		return groups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_row, parent, false);
		}
		((TextView) convertView).setText(groups.get(groupPosition));
		return convertView;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row takes taps, so the list can deliver child click events for them.
		return true;
	}
}
