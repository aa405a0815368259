/*
 * Connects the inflated dialog layout to RechargeSwitchUrsFragment. The constructor looks up the
 * list and the other-account button, stores the list in the fragment's field and routes clicks on
 * both to the fragment's handlers. Both views are kept so that unbind can detach their listeners
 * and drop every reference.
 */
package com.netease.mkey.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.mkey.R;

public class RechargeSwitchUrsFragment_ViewBinding implements Unbinder {
    private RechargeSwitchUrsFragment target;

    private View listView;
    private View otherUrsView;

    public RechargeSwitchUrsFragment_ViewBinding(final RechargeSwitchUrsFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the given description when the id is absent, so the layout
        // must contain both R.id.list and R.id.other_urs.
        view = Utils.findRequiredView(source, R.id.list, "field 'mUrsListView' and method 'onItemClicked'");
        target.mUrsListView = Utils.castView(view, R.id.list, "field 'mUrsListView'", ListView.class);
        listView = view;
        ((AdapterView<?>)view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
                target.onItemClicked(p0, p1, p2, p3);
            }
        });
        view = Utils.findRequiredView(source, R.id.other_urs, "method 'onOtherUrsClicked'");
        otherUrsView = view;
        // DebouncingOnClickListener ignores taps that arrive before it re-enables, so a quick
        // double tap opens the add dialog once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOtherUrsClicked();
            }
        });
    }

    @Override
    public void unbind() {
        RechargeSwitchUrsFragment target = this.target;
        // target is cleared first, so a second unbind takes the else branch and throws.
        if (target != null) {
            this.target = null;
            target.mUrsListView = null;
            ((AdapterView<?>)listView).setOnItemClickListener(null);
            listView = null;
            otherUrsView.setOnClickListener(null);
            otherUrsView = null;
        } else {
            throw new IllegalStateException("Bindings already cleared.");
        }
    }
}
