/*
 * Binds the game ListView of SwitchGameFragment and forwards row taps, with parent, row view,
 * position and row id, to onItemClicked; reset clears the list field.
 */
package com.netease.mkey.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.netease.mkey.R;

public class RechargeFragment$SwitchGameFragment$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final RechargeFragment.SwitchGameFragment target, Object source)
    {
        // One lookup serves both the field and the item-click listener; the view is cast to
        // ListView for the field and to AdapterView for setOnItemClickListener.
        View listView = finder.findRequiredView(source, R.id.list, "field 'mGameListView' and method 'onItemClicked'");
        target.mGameListView = ((ListView)listView);
        ((AdapterView<?>)listView).setOnItemClickListener(new AdapterView.OnItemClickListener()
                                                        {
                                                            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
                                                            {
                                                                target.onItemClicked(parent, v, position, id);
                                                            }
                                                        });
    }

    public static void reset(RechargeFragment.SwitchGameFragment target)
    {
        target.mGameListView = null;
    }
}
