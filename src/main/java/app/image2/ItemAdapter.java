/*
 * Binds a list of items to views for list and spinner widgets, inflating a row layout when no view
 * is recycled and handing each row to an ItemBinder. One layout and binder serve the main rows and
 * another pair serves the drop-down rows. The list can be replaced or extended, after which the
 * widget is notified.
 */
package app.image2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class ItemAdapter<T> extends BaseAdapter {
	protected int layoutRes;
	protected int dropDownLayout;
	protected LayoutInflater inflater;
	protected List<T> items;
	protected ItemBinder<T> binder;
	protected ItemBinder<T> dropDownBinder;
	protected boolean autoNotify = true;

	public ItemAdapter(Context context, List<T> items,
			int layout, ItemBinder<T> binder) {
		inflater = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		this.dropDownLayout = layout;
		this.layoutRes = layout;
		this.items = items;
		this.binder = binder;
	}

	private View bindView(int index, View convertView, ViewGroup parent,
			int layout) {
		View view;
		if (convertView == null) {
			view = inflater.inflate(layout, parent, false);
		} else {
			view = convertView;
		}
		// The binder is picked by comparing layouts, so when the drop-down layout equals the main
		// one the main binder serves both; otherwise dropDownBinder must have been set through
		// setDropDownBinder.
		if (layout == this.layoutRes) {
			binder.bind(view, getItem(index), index);
		} else {
			dropDownBinder.bind(view, getItem(index), index);
		}

		return view;
	}

	public ItemAdapter<T> setItems(List<T> result) {
		return replaceItems(result, null, null);
	}

	public ItemAdapter<T> replaceItems(List<T> items, Integer layout,
			ItemBinder<T> binder) {
		this.items = items;
		// Null arguments keep the current layout and binder; the drop-down layout follows a new
		// main layout only while no drop-down binder is set.
		if (layout != null) {
			this.layoutRes = layout;
			if (dropDownBinder == null) {
				this.dropDownLayout = layout;
			}
		}
		if (binder != null) {
			this.binder = binder;
		}
		notifyDataSetChanged();
		return this;
	}

	public void addItems(List<T> items) {
		// Appends into the list that was passed in, so that list must be mutable and its owner
		// sees the change.
		this.items.addAll(items);
		if (autoNotify) {
			notifyDataSetChanged();
		}
	}

	public void setDropDownBinder(int layout, ItemBinder<T> binder) {
		this.dropDownLayout = layout;
		this.dropDownBinder = binder;
	}

	// 从BaseAdapter继承下来的方法
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getDropDownView(int index, View convertView, ViewGroup parent) {
		return bindView(index, convertView, parent, dropDownLayout);
	}

	@Override
	public T getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Ids are just positions, so they change when items shift.
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		return bindView(index, convertView, parent, layoutRes);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		this.autoNotify = true;
	}

	public interface ItemBinder<T> {
		public void bind(View itemView, T item, int index);
	}

	public abstract static class SimpleViewBinder<T> implements ItemBinder<T> {
		@Override
		public void bind(View itemView, T item, int index) {
			bindItem(itemView, item);
		}

		public abstract void bindItem(View itemView, T item);
	}
}
