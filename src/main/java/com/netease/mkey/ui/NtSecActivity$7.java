package com.netease.mkey.ui;

import com.netease.mkey.R;
import com.netease.ps.widget.PollingTimer;

/**
 * Polling timer that shows the message list badge whenever the id of the last read message differs
 * from the id of the latest known message.
 */
class NtSecActivity$7 extends PollingTimer {
    final NtSecActivity activity;

    NtSecActivity$7(NtSecActivity activity, long t, long i) {
        super(t, i);
        this.activity = activity;
    }

    @Override
    public boolean shouldRun() {
        // The badge is built lazily from the action_msg_list view. While that lookup returns null,
        // no badge is made and shouldRun returns false, so the next call tries again.
        if (activity.msgListBadge == null) {
            activity.msgListBadge = NtSecActivity.access$800(activity, activity.findViewById(R.id.action_msg_list));
        }
        return activity.msgListBadge != null;
    }

    @Override
    public void onTick() {
        String last = activity.settings.getLastReadMsgId();
        String latest = activity.settings.getLatestMsgId();
        // Null ids count as empty strings. If both are missing, the badge is hidden. If only one
        // is missing, for example last null and latest "5", the comparison is "" against "5" and
        // the badge is shown.
        if (last == null) {
            last = "";
        }
        if (latest == null) {
            latest = "";
        }
        if (last.equals(latest)) {
            activity.msgListBadge.hide();
        } else {
            activity.msgListBadge.show();
        }
    }
}
