/*
 * Maps a layout resource id to the data binding class that wraps its inflated view, and lists the
 * base adapters mapper as a dependency. The layout id is first translated through layoutKeys to a
 * local number, and then the view's tag picks the binding class.
 */
package com.netease.permission;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.netease.permission.dialog.DialogCommonBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * SparseIntArray.get returns 0 for an unknown layout id, so local ids start at 1 and the > 0
   * tests below reject any layout that is not registered.
   */
  private static final int LAYOUT_DIALOGCOMMON = 1;

  private static final SparseIntArray layoutKeys = new SparseIntArray(1);

  static {
    layoutKeys.put(LayoutRes.dialogLayoutRes, LAYOUT_DIALOGCOMMON);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    int localizedLayoutId = layoutKeys.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_DIALOGCOMMON: {
          // The tag must match this exact string; any other tag throws instead of binding the
          // wrong class.
          if("layout/libpermission_dialog_common_0".equals(tag)) {
            return new DialogCommonBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for libpermission_dialog_common is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // Only views[0] is checked for a tag, and after that check this overload returns null for
    // every layout id.
    int localizedLayoutId = layoutKeys.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
