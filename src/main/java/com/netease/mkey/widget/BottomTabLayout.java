/*
 * Builds a row of five equally weighted tabs, each with a selected and an unselected icon, a label
 * and a new-message dot, and tracks which tab is current. Five parallel lists hold the per-tab
 * views, so each index from 0 to 4 refers to the same tab in all of them. A tap notifies the
 * listener and then calls selectTab, which swaps icons, text color and scale between the old and
 * new tab, optionally easing the scale change with an animator.
 */
package com.netease.mkey.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mkey.R;
import com.netease.mkey.h5.H5Config;

import java.util.ArrayList;

public class BottomTabLayout extends LinearLayout {

    /**
     * Colors are ARGB ints with full alpha; setTextSelectedColor replaces the selected color for
     * tabs selected afterwards.
     */
    private int selectedTextColor = 0xFFB42A28;
    private int unselectedTextColor = 0xFF999999;
    /**
     * The icon and title arrays are indexed by tab position and must each have five entries to
     * match the loop in initTabs.
     */
    private int selectedIconResIds[] = {R.drawable.ic_tab_login_on, R.drawable.ic_tab_recharge_on,
            R.drawable.ic_tab_safety_on, R.drawable.ic_tab_game_on, R.drawable.ic_tab_more_on};
    private int unselectedIconResIds[] = {R.drawable.ic_tab_login_off, R.drawable.ic_tab_recharge_off,
            R.drawable.ic_tab_safety_off, R.drawable.ic_tab_game_off, R.drawable.ic_tab_more_off};
    private String tabTitles[] = {"登录", "点卡充值", "账号中心", "游戏助手", "更多"};
    private ArrayList<View> tabViews = new ArrayList<>();
    private ArrayList<ImageView> unselectedIconViews = new ArrayList<>();
    private ArrayList<ImageView> selectedIconViews = new ArrayList<>();
    private ArrayList<TextView> tabTextViews = new ArrayList<>();
    private ArrayList<View> newMsgDots = new ArrayList<>();
    /**
     * Index of the highlighted tab; it starts at 0, and initTabs marks tab 0 as selected while
     * building the row.
     */
    private int currentTab = 0;
    private OnTabSelectedListener listener;

    public interface OnTabSelectedListener {
        void onTabSelected(int which);
    }

    public BottomTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTabs();
    }

    private void initTabs() {
        // One shared weight-1 params object with zero width splits the row's width evenly across
        // the five tabs.
        LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1;

        for (int i = 0; i < 5; i++) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.bottom_tab_item, this, false);
            tabViews.add(item);
            ImageView icon = item.findViewById(R.id.icon_unselected);
            unselectedIconViews.add(icon);
            icon = item.findViewById(R.id.icon_selected);
            selectedIconViews.add(icon);

            View newMsgDot = item.findViewById(R.id.icon_new_msg);
            newMsgDots.add(newMsgDot);
            TextView tv = item.findViewById(R.id.text);
            tabTextViews.add(tv);
            // When the H5 configuration is enabled, tab 1 shows an alternative label instead of
            // its entry in tabTitles.
            if (i == 1 && H5Config.getInstance().isEnabled()) {
                tabTextViews.get(i).setText("充值中心");
            } else {
                tabTextViews.get(i).setText(tabTitles[i]);
            }

            unselectedIconViews.get(i).setImageResource(unselectedIconResIds[i]);
            selectedIconViews.get(i).setImageResource(selectedIconResIds[i]);

            final int index = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before selectTab, so inside the callback getCurrentTab
                    // still returns the previous tab. It is also called when the tapped tab is
                    // already current; selectTab then does nothing.
                    if (listener != null) {
                        listener.onTabSelected(index);
                    }
                    selectTab(index, true);
                }
            });

            if (i == currentTab) {
                setTabSelected(i);
            }
            addView(item, lp);
        }
        selectTab(0, false);
    }

    public void setTextSelectedColor(int color) {
        this.selectedTextColor = color;
    }

    public void setIndicatorColor(int color) {
    }

    /**
     * which must be 0 to 4; any other value makes the list throw IndexOutOfBoundsException.
     */
    public void hideNewMsgDot(int which) {
        newMsgDots.get(which).setVisibility(View.GONE);
    }

    public void showNewMsgDot(int which) {
        newMsgDots.get(which).setVisibility(View.VISIBLE);
    }

    /**
     * Returns without any change when which is already current. Otherwise the old tab is
     * unselected and the new one selected, with or without the scale animation, and currentTab is
     * updated last.
     */
    public void selectTab(int which, boolean animate) {
        if (currentTab == which) {
            return;
        }
        if (animate) {
            animateTabChange(currentTab, which);
        } else {
            updateTabSelection(currentTab, which);
        }
        currentTab = which;
    }

    /**
     * Always animates, and does not call the listener, which is invoked only from a tap.
     */
    public void setCurrentTab(int position) {
        selectTab(position, true);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    private void updateTabSelection(int from, int to) {
        setTabUnselected(from);
        setTabSelected(to);
    }

    /**
     * Selected tabs are drawn 10% larger, at scale 1 + 0.1 = 1.1; unselected tabs stay at 1.
     */
    private static float scaleDelta = 0.1f;

    private void animateTabChange(final int from, final int to) {
        // Icons and colors switch at once; only the scale is animated afterwards.
        updateTabSelection(from, to);
        ValueAnimator selectedToUnselectedAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        selectedToUnselectedAnimator.setInterpolator(new DecelerateInterpolator());
        selectedToUnselectedAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // value runs from 0 to 1 with deceleration: at 0.5 the old tab is at 1 + 0.5 * 0.1
                // = 1.05 and the new one also at 1.05, ending at 1.0 and 1.1.
                tabViews.get(from).setScaleX((1 - value) * scaleDelta + 1);
                tabViews.get(from).setScaleY((1 - value) * scaleDelta + 1);
                tabViews.get(to).setScaleX(value * scaleDelta + 1);
                tabViews.get(to).setScaleY(value * scaleDelta + 1);
            }
        });
        selectedToUnselectedAnimator.start();
    }

    private void setTabSelected(int index) {
        tabTextViews.get(index).setTextColor(selectedTextColor);
        unselectedIconViews.get(index).setVisibility(View.GONE);
        selectedIconViews.get(index).setVisibility(View.VISIBLE);
        tabViews.get(index).setScaleX(1 + scaleDelta);
        tabViews.get(index).setScaleY(1 + scaleDelta);
    }

    private void setTabUnselected(int index) {
        tabTextViews.get(index).setTextColor(unselectedTextColor);
        selectedIconViews.get(index).setVisibility(View.GONE);
        unselectedIconViews.get(index).setVisibility(View.VISIBLE);
        tabViews.get(index).setScaleX(1);
        tabViews.get(index).setScaleY(1);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }
}
