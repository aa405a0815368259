/*
 * Gives full-screen SDK pages common behaviour. onViewCreated keeps the root view, sets the logo
 * background when the view has none, and colours the status bar, which onHiddenChanged repeats
 * when the page shows again. back goes through the activity's onBackPressed, where
 * FragmentLayoutActivity first asks backKeyAction. addNextFragment2Activity pushes the next page
 * onto that activity.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.util.inbar.InnerBarUtils;
import com.netease.epay.sdk.base0.R;

import java.util.Map;

/**
 * A full-screen SDK page shown in its activity's fragment layout: title-bar back, the back key, the
 * status bar colour and the SDK logo behind the page.
 */
public class FullSdkFragment extends SdkFragment implements IFullScreenFragment {
    /**
     * The page's view as its onCreateView inflated it.
     */
    protected View rootView;

    /**
     * The drawable behind the page; 0 shows none.
     */
    protected int epayLogoBg() {
        return R.drawable.epaysdk_actv_bg_withlogo_nocolor;
    }

    protected void initStatusBarColor() {
        // The app's "epaysdk_nav_bg" colour for the current mode wins; otherwise epaysdk_v3_BG is
        // used.
        int color = LightDarkSupport.getColor(getContext(), "epaysdk_nav_bg", R.color.epaysdk_v3_BG);
        InnerBarUtils.initStatusBarColor(getActivity(), color);
    }

    /**
     * The title bar's back: the page before comes back (the activity closes on its first page).
     */
    protected void back(View v) {
        // The keyboard is hidden first so it does not stay open over the page that comes back.
        hideSoftInput(v);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * The back key; true when the page handled it itself.
     */
    public boolean backKeyAction() {
        return false;
    }

    @Override
    public boolean onDialogBackPressed() {
        // The dialog's back key follows the same rule as the activity's, so one override of
        // backKeyAction covers both.
        return backKeyAction();
    }

    public void trackData(String page, String element, String action, Map<String, String> map) {
    }

    protected <T extends View> T findV(int id) {
        // getView is null until onCreateView's view is attached, so the kept rootView is searched
        // instead; with neither, null is returned. The cast is unchecked, so a wrong type fails at
        // the caller.
        View root = getView() != null ? getView() : rootView;
        return root == null ? null : (T) root.findViewById(id);
    }

    public void addNextFragment2Activity(FullSdkFragment fragment) {
        // Outside a FragmentLayoutActivity the call does nothing.
        if (getActivity() instanceof FragmentLayoutActivity) {
            ((FragmentLayoutActivity) getActivity()).setContentFragment(fragment);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // a page that did not keep its view in onCreateView reads it here
        if (rootView == null) {
            rootView = view;
        }
        // A background already set on the view, for example in the layout, is kept.
        if (epayLogoBg() != 0 && view.getBackground() == null) {
            view.setBackgroundResource(epayLogoBg());
        }
        initStatusBarColor();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the page again after it was hidden restores its status bar colour, which another
        // page may have changed.
        if (!hidden) {
            initStatusBarColor();
        }
    }
}
