/*
 * Binds the activity's event list and pull-to-refresh container by finding their IDs in the given
 * root view, and reset clears both references so the activity stops holding those views.
 */
package com.netease.mkey.ui;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.internal.Utils;

import com.netease.mkey.R;
import com.netease.ps.widget.view.SwipeRefreshLayoutIntercepted;

public class GameAssistantAlarmActivity$$ViewInjector {
    /**
     * Each lookup is required, so source must already contain the inflated content layout or
     * injection fails.
     */
    public static void inject(final GameAssistantAlarmActivity activity, View source) {
        activity.mExpEventsView = ((ExpandableListView)Utils.findRequiredView(source, R.id.events, "field 'mExpEventsView'"));
        activity.mSwipeToRefreshContainer = ((SwipeRefreshLayoutIntercepted)Utils.findRequiredView(source, R.id.swipe_container, "field 'mSwipeToRefreshContainer'"));
    }

    public static void reset(GameAssistantAlarmActivity activity) {
        activity.mExpEventsView = null;
        activity.mSwipeToRefreshContainer = null;
    }
}
