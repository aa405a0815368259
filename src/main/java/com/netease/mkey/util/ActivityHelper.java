/*
 * Starts activities with visual transitions on Lollipop and later, and falls back to plain
 * startActivity on older versions. For the circular reveal, startRevealActivityForResult stores a
 * screen point in the intent extra "transition_util_reveal_start_location" and turns off the
 * default window animation. startRevealAnimation, run by the started activity, reads that point
 * and plays a RevealBackgroundView over the hidden content. The shared-element helpers build pairs
 * of views and transition names, and startActivityWithSystemBars adds the status and navigation
 * bar backgrounds before starting with scene-transition options.
 */
package com.netease.mkey.util;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.fragment.app.Fragment;

import com.netease.mkey.view.RevealBackgroundView;

import java.util.ArrayList;
import java.util.List;

public class ActivityHelper {
    /**
     * Must run after setContentView, since it hides the first child of the content frame. It acts
     * only when savedInstanceState is null, so a recreated activity shows its content without
     * replaying the reveal. A missing extra, content frame or child also returns before the
     * content is hidden.
     */
    public static void startRevealAnimation(Activity activity, Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        if (savedInstanceState == null) {
            final int[] revealLocation = activity.getIntent().getIntArrayExtra
                    ("transition_util_reveal_start_location");
            if (null == revealLocation) {
                return;
            }
            ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
            if (null == viewGroup) {
                return;
            }
            final View child = viewGroup.getChildAt(0);
            if (null == child) {
                return;
            }
            // The content stays hidden until the reveal view reports state 2, so it does not show
            // beneath the running animation.
            child.setVisibility(View.INVISIBLE);

            final RevealBackgroundView revealView = new RevealBackgroundView(activity);
            activity.addContentView(revealView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Waiting for the first pre-draw ensures the overlay has been measured and laid out
            // before the animation starts. The listener removes itself so it fires only once.
            revealView.getViewTreeObserver()
                    .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            revealView.getViewTreeObserver().removeOnPreDrawListener(this);
                            revealView.startFromLocation(revealLocation);
                            return true;
                        }
                    });
            revealView.setOnStateChangeListener(new RevealBackgroundView.OnStateChangeListener() {
                @Override
                public void onStateChange(int backgroundState) {
                    // At state 2 the real content is shown and the overlay is removed from layout
                    // with GONE.
                    if (backgroundState == 2) {
                        child.setVisibility(View.VISIBLE);
                        revealView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public static void startRevealActivity(Fragment fragment, Intent intent, View view) {
        startRevealActivityForResult(fragment, intent, view, null);
    }

    /**
     * A null request starts the activity with startActivity; any other value is passed to
     * startActivityForResult as the request code.
     */
    public static void startRevealActivityForResult(Fragment fragment, Intent intent, View view,
                                                    Integer request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Example: a view at screen point (100, 400) sized 200x80 gives (200, 360). x moves to
            // the horizontal centre, and y moves up by half the height.
            location[0] += view.getWidth() / 2;
            location[1] -= view.getHeight() / 2;
            intent.putExtra("transition_util_reveal_start_location", location);
            if (request != null) {
                fragment.startActivityForResult(intent, request);
            } else {
                fragment.startActivity(intent);
            }
            // Passing 0, 0 turns off the default window animation so that only the reveal is seen.
            fragment.getActivity().overridePendingTransition(0, 0);
        } else {
            if (request != null) {
                fragment.startActivityForResult(intent, request);
            } else {
                fragment.startActivity(intent);
            }
        }
    }

    public static void startTransitionActivity(final Activity activity, final Intent
            intent, final View sharedView) {
        startTransitionActivityWithName(activity, intent, sharedView, null);
    }

    public static void startTransitionActivityWithName(final Activity activity, final Intent
            intent, final View sharedView, final String transitionName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An explicit name wins; otherwise the view's own transition name is used. If neither
            // exists, the view is left out and only the system bars are shared.
            String name = transitionName;
            if (null == name) {
                name = sharedView.getTransitionName();
            }
            List<Pair<View, String>> shared = new ArrayList<Pair<View, String>>();
            if (name != null) {
                shared.add(Pair.create(sharedView, name));
            }
            startActivityWithSystemBars(activity, intent, shared);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Appends to sharedViews itself, so the caller's list must be mutable and will hold the bar
     * pairs after the call.
     */
    public static void startActivityWithSystemBars(Activity activity, Intent intent,
                                                   List<Pair<View, String>> sharedViews) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final View statusBar = activity.findViewById(android.R.id.statusBarBackground);
            final View navBar = activity.findViewById(android.R.id.navigationBarBackground);
            // Either bar background view may be absent, so each is added only when found.
            if (null != statusBar) {
                sharedViews.add(Pair.create(statusBar, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME));
            }
            if (null != navBar) {
                sharedViews.add(Pair.create(navBar, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME));
            }

            Bundle options = ActivityOptions.makeSceneTransitionAnimation(activity,
                    sharedViews.toArray(new Pair[sharedViews.size()])).toBundle();
            activity.startActivity(intent, options);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void startActivityWithViews(Activity activity, Intent intent, View... views) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<Pair<View, String>> params = new ArrayList<Pair<View, String>>();
            for (View view : views) {
                // A view with no transition name is skipped, since a shared element is matched by
                // name in the started activity.
                if (view.getTransitionName() != null) {
                    params.add(Pair.create(view, view.getTransitionName()));
                }
            }
            startActivityWithSystemBars(activity, intent, params);
        } else {
            activity.startActivity(intent);
        }
    }
}
