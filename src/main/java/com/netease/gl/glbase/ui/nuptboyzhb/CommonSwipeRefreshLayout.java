/*
 * A SuperSwipeRefreshLayout that places its own pull listener in front of the caller's listener.
 * It rewrites a status text when the pull state flips, then forwards every event to the caller's
 * listener.
 */
package com.netease.gl.glbase.ui.nuptboyzhb;

import android.widget.ImageView;
import android.widget.TextView;

import com.netease.glbase.StyleRes;

public class CommonSwipeRefreshLayout extends SuperSwipeRefreshLayout {
  private TextView statusText;
  private ImageView statusIcon;
  private OnPullRefreshListener pullListener;
  private boolean armed;
  private boolean refreshEnabled;

  private void setupPullListener() {
    super.setOnPullRefreshListener(new OnPullRefreshListener() {
      @Override
      public void onPullStateChanged(boolean pulling) {
        // armed holds the last state seen, so the text changes only when the state flips, not on
        // every repeated callback.
        if (armed != pulling) {
          statusIcon.setVisibility(INVISIBLE);
          statusText.setVisibility(VISIBLE);
          statusText.setText(pulling ? StyleRes.styleToast : StyleRes.styleDialog);
          armed = pulling;
        }
        if (pullListener != null) {
          pullListener.onPullStateChanged(pulling);
        }
      }

      @Override
      public void onPullDistance(int distance) {
        if (pullListener != null) {
          pullListener.onPullDistance(distance);
        }
      }
    });
  }

  @Override
  public boolean canChildScrollUp() {
    // The child is reported as scrollable only when refreshEnabled is true and super also says it
    // can scroll.
    return refreshEnabled && super.canChildScrollUp();
  }

  @Override
  public void setOnPullRefreshListener(OnPullRefreshListener listener) {
    pullListener = listener;
    setupPullListener();
  }
}
