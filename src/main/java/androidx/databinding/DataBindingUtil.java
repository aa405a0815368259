/*
 * Inflates a layout and asks each module mapper in turn for its binding. inflate finds the view
 * that was actually inflated and hands it to bind, which returns the first non-null result.
 */
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates a layout and binds it through the modules' mappers (androidx.databinding, written from its callers).
 */
public class DataBindingUtil {
    /**
     * Order matters: the first mapper that recognises the layout id wins, so a layout known to two
     * modules is bound by the earlier one.
     */
    private static final DataBinderMapper[] sMappers = {
            new com.netease.glbase.DataBinderMapperImpl(),
            new com.netease.permission.DataBinderMapperImpl(),
    };

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent) {
        // When attaching, LayoutInflater.inflate returns the parent rather than the new view, so
        // the child count is taken first to spot the added view.
        final int startChildren = parent != null && attachToParent ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        // If no child was added, view stays the parent. If a layout added several children, the
        // last one is bound.
        if (parent != null && attachToParent && parent.getChildCount() > startChildren) {
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        return bind(view, layoutId);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root, int layoutId) {
        for (DataBinderMapper mapper : sMappers) {
            ViewDataBinding binding = mapper.getDataBinder(null, root, layoutId);
            if (binding != null) {
                return (T) binding;
            }
        }
        // Null means no mapper knew the layout id. A wrong T fails with ClassCastException at the
        // caller.
        return null;
    }
}
