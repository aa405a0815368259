/*
 * Wraps a content view so it looks like the SDK's bottom dialog while living in an ordinary view
 * tree. The constructor puts a root frame 5% of screen height from the top, or 2dp inset in
 * landscape, inflates the mid-window layout into it and adds the given view to its fl_content
 * container. That container gets a transition name equal to TAG for view transitions. When the
 * view holds a grid password input, extra bottom padding is added.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.epay.sdk.base.speed.SpeedFrameLayout;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.gridpwd.PasswordView;
import com.netease.epay.sdk.base0.R;

import androidx.core.view.ViewCompat;

public class MockDialogFragmentLayout extends SpeedFrameLayout {

    public static final String TAG = "MockDialogFragmentLayout";

    private FrameLayout flRoot;

    public MockDialogFragmentLayout(Context context, View mockView) {
        this(context, mockView, false);
    }

    public MockDialogFragmentLayout(Context context, View mockView, boolean needsMinHeight) {
        this(context, mockView, null, needsMinHeight);
    }

    public MockDialogFragmentLayout(Context context, View mockView, String logContent, boolean needsMinHeight) {
        super(context, logContent);

        int totalHeight = UiUtil.getScreenHeightInPixels(context);
        // For a 2000 px screen this is 1900, leaving a 100 px top margin.
        int screenHeight = (int) (totalHeight * 0.95);
        flRoot = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = totalHeight - screenHeight;
        // Landscape replaces that top margin with a 2dp margin and padding at top and bottom.
        if (UiUtil.isLandScape(getResources())) {
            int margin = UiUtil.dp2px(context, 2);
            params.topMargin = margin;
            params.bottomMargin = margin;
            flRoot.setPadding(0, margin, 0, margin);
        }
        addView(flRoot, params);

        View.inflate(context, R.layout.epaysdk_fragment_base_mid_window, flRoot);
        if (needsMinHeight) {
            // About a third of screen height, for example 700 px on a 2000 px screen.
            int minHeight = (int) (totalHeight * 0.35);
            mockView.setMinimumHeight(minHeight);
        }
        ViewGroup flContent = findViewById(R.id.fl_content);
        flContent.addView(mockView);
        ViewCompat.setTransitionName(flContent, TAG);

        PasswordView passwordView = mockView.findViewWithTag("GridPasswordView");
        if (passwordView != null) {
            // 含密码输入框时，测量内容并在底部留出空间
            mockView.measure(0, 0);
            flContent.setPadding(0, 0, 0, UiUtil.dp2px(context, 210));
        }
    }

}
