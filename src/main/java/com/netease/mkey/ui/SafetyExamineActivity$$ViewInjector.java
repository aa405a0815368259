/*
 * Binds the five views of the activity's layout into its fields by id and routes item clicks on
 * the problem list to the activity's onItemClick. Each lookup uses the required-view helper, whose
 * quoted string names the field in the error raised when the id is absent from the layout. reset
 * sets those same fields back to null so the activity stops holding the views. inject must run
 * after the content view exists; onCreate calls it right after setContentView, passing the
 * window's decor view as the root to search.
 */
package com.netease.mkey.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.netease.mkey.R;
import com.netease.mkey.view.ProgressWheel;

public class SafetyExamineActivity$$ViewInjector {
  public static void inject(final com.netease.mkey.ui.SafetyExamineActivity target, View source) {
    View view;
    view = Utils.findRequiredView(source, R.id.scroll_container, "field 'mScrollContainer'");
    target.mScrollContainer = (ScrollView) view;

    view = Utils.findRequiredView(source, R.id.progress_wheel, "field 'mProgressWheel'");
    target.mProgressWheel = (ProgressWheel) view;

    view = Utils.findRequiredView(source, R.id.progress_hint, "field 'mProgressHint'");
    target.mProgressHint = (TextView) view;

    view = Utils.findRequiredView(source, R.id.result_hint, "field 'mResultHint'");
    target.mResultHint = (TextView) view;

    // One lookup serves both the field and the click listener, so the message names both.
    view = Utils.findRequiredView(source, R.id.problem_list, "field 'mProblemList' and method 'onItemClick'");
    target.mProblemList = (ListView) view;
    ((android.widget.AdapterView<?>) view).setOnItemClickListener(
      new android.widget.AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // All four arguments are passed through unchanged; the position indexes whatever adapter
          // the list holds at click time.
          target.onItemClick(p0, p1, p2, p3);
        }
      });
  }

  public static void reset(com.netease.mkey.ui.SafetyExamineActivity target) {
    target.mScrollContainer = null;
    target.mProgressWheel = null;
    target.mProgressHint = null;
    target.mResultHint = null;
    target.mProblemList = null;
  }
}
