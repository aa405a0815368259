/*
 * Turns an inflated view and a layout identifier into the matching binding object for five
 * layouts. A layout id is first translated through layoutIds to a small index; a zero result means
 * the layout is unknown here and null is returned. For a known index, the view's tag must equal
 * the string expected for that layout, or an exception is raised; only then is the binding
 * constructed. collectDependencies adds the androidx base adapters mapper so the data binding
 * runtime can also resolve layouts this class does not list.
 */
package com.netease.glbase;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.netease.glbase.binding.CommRefreshHeaderBinding;
import com.netease.glbase.binding.DialogCommonBinding;
import com.netease.glbase.binding.DialogCommonEditBinding;
import com.netease.glbase.binding.StatusbarLayoutBinding;
import com.netease.glbase.binding.WidgetListItemLoadBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  // layout resource id -> index of the binding created for it
  private static final SparseIntArray layoutIds = new SparseIntArray(5);

  static {
    layoutIds.put(LayoutIds.dialogCommon, 1);
    layoutIds.put(LayoutIds.dialogCommonEdit, 2);
    layoutIds.put(LayoutIds.itemCommRefreshHeader, 3);
    layoutIds.put(LayoutIds.statusbarLayout, 4);
    layoutIds.put(LayoutIds.widgetListItemLoad, 5);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a missing key, which is why the check below uses > 0. For
    // example, LayoutIds.statusbarLayout gives 4, while any unlisted id gives 0 and falls through
    // to return null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A null tag is rejected before the switch, so every known layout reports it the same way
      // instead of reaching its own IllegalArgumentException.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          if("layout/dialog_common_0".equals(tag)) {
            return new DialogCommonBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_common is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/dialog_common_edit_0".equals(tag)) {
            return new DialogCommonEditBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_common_edit is invalid. Received: " + tag);
        }
        case  3: {
          if("layout/item_comm_refresh_header_0".equals(tag)) {
            return new CommRefreshHeaderBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_comm_refresh_header is invalid. Received: " + tag);
        }
        case  4: {
          if("layout/statusbar_layout_0".equals(tag)) {
            return new StatusbarLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for statusbar_layout is invalid. Received: " + tag);
        }
        case  5: {
          if("layout/widget_list_item_load_0".equals(tag)) {
            return new WidgetListItemLoadBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for widget_list_item_load is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null before any lookup. Otherwise only views[0] is inspected,
    // and after its tag check this overload returns null for every layout.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
