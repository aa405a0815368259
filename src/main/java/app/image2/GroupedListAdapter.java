/*
 * Expandable list adapter that knows only positions and counts, leaving view content to the two
 * binder callbacks. configure must run before the list asks for views, since it also creates the
 * inflater. Rows are inflated from a layout chosen by state: expanded or collapsed for groups, and
 * last child or other for children. The layout id is stored as a view tag, so a recycled view is
 * reused only when it came from the layout that is now needed.
 */
package app.image2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.netease.mkey.R;

import java.util.ArrayList;

public class GroupedListAdapter extends BaseExpandableListAdapter {
	
	private GroupBinder groupBinder;
	private ChildBinder childBinder;
	/**
	 * Indexed by group position, so it needs an entry for every group below groupCount.
	 */
	private ArrayList<Integer> childCounts;
	private LayoutInflater inflater;
	private Context context;
	private int childLayout; 
	private int childSelectedLayout; 
	private int groupCount; 
	private int groupCollapsedLayout; 
	private int groupExpandedLayout;
	
	public GroupedListAdapter(Context context) {
		this.context = context;
	}
	
	public GroupedListAdapter configure(int groupCount, ArrayList<Integer> childCounts, int groupExpandedLayout, int groupCollapsedLayout, int childLayout, int childSelectedLayout, GroupBinder groupBinder, ChildBinder childBinder) {
		this.groupCount = groupCount;
		this.childCounts = childCounts;
		this.groupExpandedLayout = groupExpandedLayout;
		this.groupCollapsedLayout = groupCollapsedLayout;
		this.childLayout = childLayout;
		this.childSelectedLayout = childSelectedLayout;
		this.groupBinder = groupBinder;
		this.childBinder = childBinder;
		// The inflater is created only here, so getChildView and getGroupView cannot run before
		// configure.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return this;
	}
	public GroupedListAdapter configureSimple(int groupCount, ArrayList<Integer> childCounts, int groupLayout, int childLayout, GroupBinder groupBinder, ChildBinder childBinder) {
		// Passes the same layout for both group states and both child roles, so rows are reused
		// regardless of those states.
		configure(groupCount, childCounts, groupLayout, groupLayout, childLayout, childLayout, groupBinder, childBinder);
		return this;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child item is a two-element list holding [groupPosition, childPosition] rather than
		// data, which stays with the binder.
		ArrayList<Integer> result = new ArrayList<Integer>();
		result.add(groupPosition);
		result.add(childPosition);
		return result;
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Packs the group into the high 32 bits and the child into the low bits: group 2, child 5
		// gives 2·2^32 + 5 = 8589934597.
		return ((long) groupPosition << 32) + childPosition;
	}
	
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// The last child of each group takes childSelectedLayout; every other child takes
		// childLayout.
		int layout = isLastChild ? childSelectedLayout : childLayout;
		// A recycled row is reused only when it was inflated from the layout this row needs.
		if ( convertView == null || !Integer.valueOf(layout).equals(convertView.getTag(R.id.grouped_list_row_layout)) ) {
			convertView = inflater.inflate(layout, parent, false); 
			convertView.setTag(R.id.grouped_list_row_layout, layout);
		}
		childBinder.bindChild(convertView, groupPosition, childPosition);
		return convertView;
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		return childCounts.get(groupPosition);
	}
	
	@Override
	public int getGroupCount() {
		return groupCount;
	}
	
	@Override
	public boolean hasStableIds() {
		// IDs derive from positions, so they do not follow items when the data changes.
		return false;
	}
	
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Uses the same tag-based reuse check as child rows, keyed on whether the group is
		// expanded.
		int layout = isExpanded ? groupExpandedLayout : groupCollapsedLayout;
		if ( convertView == null || !Integer.valueOf(layout).equals(convertView.getTag(R.id.grouped_list_row_layout)) ) {
			convertView = inflater.inflate(layout, parent, false); 
			convertView.setTag(R.id.grouped_list_row_layout, layout);
		}
		groupBinder.bindGroup(convertView, groupPosition);
		return convertView;
	}
	
	public static interface ChildBinder {
		void bindChild(View convertView, int groupPosition, int childPosition);
	}
	public static interface GroupBinder {
		void bindGroup(View convertView, int groupPosition);
	}

}
