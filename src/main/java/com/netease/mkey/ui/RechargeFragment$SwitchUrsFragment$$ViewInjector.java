/*
 * Binds the account ListView of SwitchUrsFragment and forwards row taps to onItemClicked and taps
 * on the other_urs view to onOtherUrsClicked. reset clears only the list field, because the
 * other_urs view is never stored.
 */
package com.netease.mkey.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.netease.mkey.R;

public class RechargeFragment$SwitchUrsFragment$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final RechargeFragment.SwitchUrsFragment target, Object source)
    {
        // This list uses the same id, R.id.list, as the game chooser's list. The lookup only
        // searches the source passed in, so the shared id does not clash.
        View listView = finder.findRequiredView(source, R.id.list, "field 'mUrsListView' and method 'onItemClicked'");
        target.mUrsListView = ((ListView)listView);
        ((AdapterView<?>)listView).setOnItemClickListener(new AdapterView.OnItemClickListener()
                                                         {
                                                             // All four click arguments are forwarded unchanged;
                                                             // onItemClicked reads the account from the row
                                                             // view's tag rather than from position.
                                                             public void onItemClick(AdapterView<?> parent, View v, int position, long id)
                                                             {
                                                                 target.onItemClicked(parent, v, position, id);
                                                             }
                                                         });
        finder.findRequiredView(source, R.id.other_urs, "method 'onOtherUrsClicked'").setOnClickListener(new View.OnClickListener()
                                                                                             {
                                                                                                 public void onClick(View v)
                                                                                                 {
                                                                                                     target.onOtherUrsClicked();
                                                                                                 }
                                                                                             });
    }

    public static void reset(RechargeFragment.SwitchUrsFragment target)
    {
        target.mUrsListView = null;
    }
}
