/*
 * Supplies an action-bar view that shows the current alarm lead time and, when tapped, opens a
 * popup of lead times in minutes. The stored value comes in through setAheadTime in milliseconds.
 * A pick is reported to the listener in minutes, and the label is redrawn from the matching
 * milliseconds. The label can only be drawn after onCreateActionView has inflated the container.
 */
package com.netease.mkey.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mkey.R;

public class GameAssistantAlarmActivity$AheadTimeSettingProvider extends ActionProvider {
    private long aheadTime;
    private ViewGroup container;
    AheadTimeListener listener;

    /**
     * When called before the action view exists, only the value is kept and drawing is left to
     * onCreateActionView.
     */
    public void setAheadTime(long interval) {
        aheadTime = interval;
        if (container != null) {
            updateAheadTimeLabel(interval);
        }
    }

    public void setListener(AheadTimeListener listener) {
        this.listener = listener;
    }

    final void updateAheadTimeLabel(long interval) {
        TextView mText = (TextView) container.findViewById(R.id.ahead_time);
        AheadTimeText aheadTimeText = new AheadTimeText(interval);
        mText.setText(aheadTimeText.labelText);
    }

    private View.OnClickListener anchorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PopupMenu popupMenu = new PopupMenu(getContext(), view);
            Menu menu = popupMenu.getMenu();
            // Each choice is in minutes and also becomes the item ID, so the click handler reads
            // the minutes back from getItemId; the running order argument keeps items in array
            // order, e.g. 15 becomes ID 15, shown fourth.
            long[] choices = new long[]{0, 5, 10, 15, 20};
            int i = 0;
            for (long l : choices) {
                AheadTimeText t = new AheadTimeText(l * 60 * 1000);
                menu.add(0, (int) l, i++, t.menuText);
            }
            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(menuItemListener);
        }
    };

    PopupMenu.OnMenuItemClickListener menuItemListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            int choice = menuItem.getItemId();
            // The listener receives the raw minutes, e.g. 10, while the label is drawn from
            // 600,000 ms; setListener must have been called before any pick is made.
            listener.onAheadTimeChanged(choice);
            updateAheadTimeLabel(choice * 60 * 1000);
            return true;
        }
    };

    public GameAssistantAlarmActivity$AheadTimeSettingProvider(Context context) {
        super(context);
    }

    // Called when the action provider is next asked to provide a View
    @Override
    @SuppressLint({"InflateParams"})
    public View onCreateActionView() {
        // Inflated without a parent, the whole container is the tap target for the popup, and its
        // label is filled from whatever setAheadTime stored earlier.
        container = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.game_assistant_alarm_ahead_time_actions, null);
        container.setOnClickListener(anchorClickListener);
        updateAheadTimeLabel(aheadTime);
        return container;
    }
}
