/*
 * Pull-to-refresh for a ListView on top of PullRefreshBase. setup passes the base class a
 * PullTarget that tells it whether the list is at its top and how to scroll back there, and gets
 * the pull offset from the caller's PullCallback. The state hooks then flip an arrow when the pull
 * is ready to release, flip it back when that is cancelled, and swap the arrow for a progress bar
 * while refreshing. setup must run before reset or any hook, because it assigns the arrow and
 * progress bar those methods use.
 */
package com.netease.ps.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

public class Pull2RefreshList extends PullRefreshBase {
    /**
     * Rotates the arrow 0 to -180 degrees about its centre when the pull is ready to release;
     * flipDownAnimation runs the reverse turn.
     */
    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;

    private ImageView arrowImage;
    private ProgressBar progressBar;

    public Pull2RefreshList(Context context) {
        super(context);
    }

    public Pull2RefreshList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void reset() {
        // Restores the idle look: progress bar hidden, and the arrow shown unrotated because its
        // fill-after rotation is cleared.
        super.reset();

        progressBar.setVisibility(View.GONE);
        arrowImage.clearAnimation();
        arrowImage.setVisibility(View.VISIBLE);
    }

    public void setup(View header, final ListView list, ImageView arrowImage, ProgressBar progressBar, final PullCallback callback) {
        super.setup(header, list, new PullTarget() {
            @Override
            public boolean isAtTop(View view) {
                ListView listView = (ListView)view;

                // An empty list counts as scrolled to the top.
                if (listView.getChildCount() == 0) return true;

                // The list is at the top only when item 0 is the first visible item and its top
                // edge sits exactly at 0; an item 0 scrolled to top -12 returns false.
                if (listView.getFirstVisiblePosition() != 0) {
                    return false;
                } else {
                    View firstChild = listView.getChildAt(0);
                    if (firstChild == null) return false;

                    if (firstChild.getTop() != 0) {
                        return false;
                    }
                }

                return true;
            }

            @Override
            public void scrollToTop(View view) {
                ListView listView = (ListView)view;
                listView.setSelectionFromTop(0, 0);
            }

            @Override
            public int getOffset(View view) {
                // How far the header has been pulled is left entirely to the caller's callback.
                return callback.getOffset(view);
            }
        });

        this.flipUpAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        this.flipUpAnimation.setInterpolator(new LinearInterpolator());
        this.flipUpAnimation.setDuration(250);
        // Fill-after keeps the arrow at -180 once the turn ends; without it the arrow would snap
        // back to 0.
        this.flipUpAnimation.setFillAfter(true);

        this.flipDownAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        this.flipDownAnimation.setInterpolator(new LinearInterpolator());
        this.flipDownAnimation.setDuration(250);
        this.flipDownAnimation.setFillAfter(true);

        this.arrowImage = arrowImage;
        this.progressBar = progressBar;
    }

    @Override
    public void onNormal(View header) {
        super.onNormal(header);

        arrowImage.clearAnimation();
    }

    @Override
    public void onReadyToRelease(View header) {
        super.onReadyToRelease(header);

        // Clearing first drops any flip still running, so the new turn starts from its own start
        // angle.
        arrowImage.clearAnimation();
        arrowImage.startAnimation(flipUpAnimation);
    }

    @Override
    public void onReadyCancelled(View header) {
        super.onReadyCancelled(header);

        arrowImage.clearAnimation();
        arrowImage.startAnimation(flipDownAnimation);
    }

    @Override
    public void onRefreshing(View header) {
        // The arrow and progress bar are swapped before the base class handles the refreshing
        // state.
        progressBar.setVisibility(View.VISIBLE);
        arrowImage.clearAnimation();
        arrowImage.setVisibility(View.GONE);

        super.onRefreshing(header);
    }
}
