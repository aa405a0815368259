/*
 * Fills a row holder with the seven views it needs from an inflated event row, and nulls them
 * again in reset. The holder's obtain method runs inject once for each row view.
 */
package com.netease.mkey.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.netease.mkey.R;
import com.netease.mkey.view.CheckerView;

public class GameAssistantAlarmActivity$AlarmItemViewHolder$$ViewInjector {
  /**
   * Every lookup is required, so source must be an inflated event-row layout that contains all
   * seven IDs; if any one is missing, the lookup fails.
   */
  public static void inject(final GameAssistantAlarmActivity$AlarmItemViewHolder holder, View source) {
    holder.nameView = ((TextView)Utils.findRequiredView(source, R.id.name, "field 'nameView'"));
    holder.timeView = ((TextView)Utils.findRequiredView(source, R.id.timeslot, "field 'timeView'"));
    holder.descView = ((TextView)Utils.findRequiredView(source, R.id.desc, "field 'descView'"));
    holder.alarmSwitch = ((CheckerView)Utils.findRequiredView(source, R.id.alarm_switch, "field 'alarmSwitch'"));
    holder.alarmSwitchContainer = Utils.findRequiredView(source, R.id.alarm_switch_container, "field 'alarmSwitchContainer'");
    holder.activityOn = ((TextView)Utils.findRequiredView(source, R.id.activity_on, "field 'activityOn'"));
    holder.descContainer = ((ViewGroup)Utils.findRequiredView(source, R.id.desc_container, "field 'descContainer'"));
  }

  /**
   * After reset, the holder must be injected again before its fields are used.
   */
  public static void reset(GameAssistantAlarmActivity$AlarmItemViewHolder holder) {
    holder.nameView = null;
    holder.timeView = null;
    holder.descView = null;
    holder.alarmSwitch = null;
    holder.alarmSwitchContainer = null;
    holder.activityOn = null;
    holder.descContainer = null;
  }
}
