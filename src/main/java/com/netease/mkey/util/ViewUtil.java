package com.netease.mkey.util;

import android.view.View;
import android.widget.FrameLayout;

import com.netease.mkey.R;

import app.image2.PollingWatcher;

public class ViewUtil {
    /**
     * Returns at once if src already has a nonzero width and height. Otherwise it polls every 5 ms
     * for the first 100 ms, every 100 ms up to one second, and every 200 ms after that, then sets
     * src to dst's size.
     */
    public static void copySizeWhenLaidOut(final View src, final View dst) {
        if (src.getWidth() != 0 && src.getHeight() != 0) {
            return;
        }

        // 轮询等待 dst 完成布局，间隔随等待时间逐步加长，之后把 dst 的尺寸设给 src
        new PollingWatcher(5, 3000) {
            @Override
            public boolean isComplete() {
                if (getElapsed() < 100) {
                    setInterval(5);
                } else if (getElapsed() < 1000) {
                    setInterval(100);
                } else {
                    setInterval(200);
                }
                return dst.getHeight() != 0;
            }

            @Override
            public void onComplete() {
                // Uses FrameLayout params, which fit a src that sits in a FrameLayout.
                src.setLayoutParams(new FrameLayout.LayoutParams(dst.getWidth(), dst.getHeight()));
            }
        };
    }

    /**
     * Flag 0 selects normal, -1 dim, 1 highlight and 2 selected; any other flag leaves the
     * background as it was.
     */
    public static void setMaskByState(View view, int flag) {
        if (flag == 0) {
            view.setBackgroundResource(R.drawable.list_item_mask_normal);
        } else if (flag == -1) {
            view.setBackgroundResource(R.drawable.list_item_mask_dim);
        } else if (flag == 1) {
            view.setBackgroundResource(R.drawable.list_item_mask_highlight);
        } else if (flag == 2) {
            view.setBackgroundResource(R.drawable.list_item_mask_selected);
        }
    }

}
