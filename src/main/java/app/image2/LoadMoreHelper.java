/*
 * Wraps an AdapterView in an ItemAdapter and, when a trigger is given, loads further items as the
 * user scrolls. Each scroll event asks the trigger whether to load. The loading flag lets only one
 * load run at a time, until its callback appends the items and clears the flag.
 */
package app.image2;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.List;

public class LoadMoreHelper<D> {
	private ItemAdapter<D> adapter;
	private boolean loading = false;

	public ItemAdapter<D> getAdapter() {
		return this.adapter;
	}

	public interface DataLoadedCallback<D> {
		public void onLoaded(List<D> moreItems);
	}
	
	public interface LoadMoreTrigger<D> {
		public boolean shouldLoadMore(AdapterView<ListAdapter> adapterView, int firstItem, int visibleCount, int totalCount);
		public void loadMore(DataLoadedCallback<D> callback);
	}

	public LoadMoreHelper(Context context, AdapterView<ListAdapter> adapterView,
			List<D> originalItems, int dropDownLayout, ItemAdapter.ItemBinder<D> dropDownBinder) {
		this(context, adapterView, originalItems, dropDownLayout, dropDownBinder, null);
	}
		
	public LoadMoreHelper(Context context, final AdapterView<ListAdapter> adapterView,
			List<D> originalItems, int dropDownLayout, ItemAdapter.ItemBinder<D> dropDownBinder,
			final LoadMoreTrigger<D> trigger) {
		// The same layout and binder become both the main and the drop-down ones, since
		// ItemAdapter starts with one layout for both.
		adapter = new ItemAdapter<D>(context, originalItems, dropDownLayout, dropDownBinder);
		adapterView.setAdapter(adapter);
		
		if (trigger == null) {
			return;
		}

		// 自动加载更多
		loading = false;
		// Only scroll-capable views can drive the trigger; any other view still gets the adapter,
		// but then this throws.
		if (adapterView instanceof AbsListView) {
			AbsListView realView = (AbsListView) adapterView;
			realView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					if (!trigger.shouldLoadMore(adapterView, firstVisibleItem,
							visibleItemCount, totalItemCount)) {
						return;
					}
					// If the trigger never calls back, loading stays set and no further load
					// starts.
					if (loading) {
						return;
					} else {
						loading = true;
					}

					
					trigger.loadMore(new DataLoadedCallback<D>() {
						@Override
						public void onLoaded(List<D> moreItems) {
							adapter.addItems(moreItems);
							// addItems already notifies while autoNotify is set; this call makes
							// sure the change is shown in every case.
							adapter.notifyDataSetChanged();
							loading = false;
						}
					});
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// ignore
				}
			});
		} else {
			throw new RuntimeException(
					"auto-load-more feature only supports AdapterView descendent");
		}
	}
}
