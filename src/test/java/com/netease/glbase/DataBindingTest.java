/*
 * Checks the data-binding layer on views inflated under Robolectric. StatusBarView and
 * ListItemLoadWidget bind their layouts, DialogCommonBinding finds its views and tags its root,
 * and the permission module's layout id maps to its binding class. DataBinderMapperImpl rejects a
 * view whose tag does not fit the requested layout. Layout, view and colour ids come from
 * LayoutIds, ViewIds and ColorRes rather than R.
 */
package com.netease.glbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;

import com.netease.gl.glbase.ui.widget.StatusBarView;
import com.netease.gl.glbase.ui.widget.load.ListItemLoadWidget;
import com.netease.glbase.binding.DialogCommonBinding;
import com.netease.permission.dialog.DialogCommonBindingImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void statusBarViewBindsItsLayoutAndTakesThePinnedAccentColour() {
        StatusBarView view = new StatusBarView(activity, null, 0);
        assertEquals(1, view.getChildCount());
        View bar = view.getChildAt(0);
        // The bar's height equals the value StatusBarView.getStatusBarHeight computes, and its
        // background is the accent colour.
        assertEquals(StatusBarView.getStatusBarHeight(activity), bar.getLayoutParams().height);
        assertEquals(activity.getColor(ColorRes.colorAccent), ((ColorDrawable) bar.getBackground()).getColor());
    }

    @Test
    public void aListLoadWidgetIsMadeOnItsContextAndBindsItsLayout() {
        ListItemLoadWidget widget = new ListItemLoadWidget(activity) {{
            // The binding is set in an instance initializer that runs after the constructor. It
            // inflates the layout into the widget with attach true, so the widget's first child is
            // the layout root that getRootLayout must return.
            views = DataBindingUtil.inflate(LayoutInflater.from(activity), LayoutIds.widgetListItemLoad, this, true);
        }};
        assertSame(activity, widget.getContext());
        assertSame(widget.getChildAt(0), widget.getRootLayout());
    }

    @Test
    public void dialogBindingFindsItsViewsAndRebindsOnTheMainLooper() {
        DialogCommonBinding binding = DataBindingUtil.inflate(LayoutInflater.from(activity), LayoutIds.dialogCommon,
                new FrameLayout(activity), true);
        assertSame(binding.getRoot().findViewById(ViewIds.headerView), binding.headerView);
        assertSame(binding.getRoot().findViewById(ViewIds.footerView), binding.footerView);
        // The root's tag holds the binding object itself, so the binding can be found again from
        // its root view.
        assertSame(binding, binding.getRoot().getTag());
        // A fresh binding has bindings pending; they run only once the main looper is idled.
        assertTrue(binding.hasPendingBindings());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(binding.hasPendingBindings());
    }

    @Test
    public void thePermissionModulesPinnedLayoutIdReachesItsBinding() {
        assertTrue(DataBindingUtil.inflate(LayoutInflater.from(activity), com.netease.permission.LayoutRes.dialogLayoutRes,
                null, false) instanceof DialogCommonBindingImpl);
    }

    @Test
    public void aViewWithoutTheLayoutsTagIsRefused() {
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        View untagged = new View(activity);
        // With no tag the mapper throws a RuntimeException, and with another layout's tag an
        // IllegalArgumentException. The same tagged view asked for toastLayout yields null
        // instead.
        assertThrows(RuntimeException.class, () -> mapper.getDataBinder(null, untagged, LayoutIds.dialogCommon));
        untagged.setTag("layout/dialog_common_edit_0");
        assertThrows(IllegalArgumentException.class, () -> mapper.getDataBinder(null, untagged, LayoutIds.dialogCommon));
        assertNull(mapper.getDataBinder(null, untagged, LayoutIds.toastLayout));
    }
}
