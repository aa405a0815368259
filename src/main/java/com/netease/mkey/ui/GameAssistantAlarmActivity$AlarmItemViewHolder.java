/*
 * Holds the views of one event row, so binding and click handling do not search the row each time.
 * The holder lives in the row view's tag. obtain returns the holder already stored there, or
 * builds and injects a new one and stores it, so recycled rows reuse their earlier lookups.
 */
package com.netease.mkey.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.netease.mkey.R;
import com.netease.mkey.view.CheckerView;

public final class GameAssistantAlarmActivity$AlarmItemViewHolder
{

    @BindView(R.id.desc)
    public TextView descView;

    @BindView(R.id.desc_container)
    public ViewGroup descContainer;

    @BindView(R.id.name)
    public TextView nameView;

    @BindView(R.id.timeslot)
    public TextView timeView;

    @BindView(R.id.alarm_switch)
    public CheckerView alarmSwitch;

    @BindView(R.id.alarm_switch_container)
    public View alarmSwitchContainer;

    @BindView(R.id.activity_on)
    public TextView activityOn;

    protected GameAssistantAlarmActivity$AlarmItemViewHolder() {
        // constructor is declared protected so that the object needs to
        // be retrieved via the obtain method
    }

    /**
     * Any tag that is not a holder is replaced by the new holder. The row must be an inflated
     * event item, because injection requires all seven views to be present.
     */
    public static GameAssistantAlarmActivity$AlarmItemViewHolder obtain(View view, com.facebook.rebound.SpringSystem springSystem) {
        GameAssistantAlarmActivity$AlarmItemViewHolder holder = null;
        Object tag = view.getTag();
        if (tag instanceof GameAssistantAlarmActivity$AlarmItemViewHolder) {
            holder = (GameAssistantAlarmActivity$AlarmItemViewHolder) tag;
        }
        if (holder == null) {
            holder = new GameAssistantAlarmActivity$AlarmItemViewHolder();
            GameAssistantAlarmActivity$AlarmItemViewHolder$$ViewInjector.inject(holder, view);
            view.setTag(holder);
        }
        return holder;
    }
}
