/*
 * Declares how a module turns an inflated layout, given as one root view or as several root views,
 * into its binding, and which other mappers it depends on.
 */
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Maps a layout id to the binding built for it (androidx.databinding, written from its callers).
 */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId);

    /**
     * Defaults to an empty, immutable list for a mapper that depends on no other.
     */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
