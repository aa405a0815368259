/*
 * A RecyclerView laid out by its own GridLayoutManager, built from orientation and span count
 * attributes, with two optional features. For load-more, a scroll listener chosen by the mode
 * calls loadMore near the end of the list. loadMore posts the caller's callback and blocks further
 * triggers until setLoadingMore(false). For double taps, a GestureDetector forwards them to the
 * gesture listener, which can consume the touch. Call setLoadMoreMode before
 * setLoadMoreEnable(true).
 */
package com.netease.gl.glbase.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.glbase.StyleableRes;

public class CustomRecyclerView extends RecyclerView {
  /**
   * 0 selects the per-scroll listener; any other value, including the default 1, selects the idle
   * listener.
   */
  private int loadMoreMode = 1;
  /**
   * This is how many positions from the end a trigger may fire; the listeners below show traced
   * examples.
   */
  private int loadMoreThreshold = 2;
  private RecyclerView.OnScrollListener loadMoreListener;
  private OnLoadMoreListener loadMoreCallback;
  private boolean loadingMore;
  private int spanCount;
  private GridLayoutManager gridLayoutManager;
  private GestureDetector gestureDetector;
  private OnGestureListener gestureListener;

  public interface OnLoadMoreListener {
    void onLoadMore();
  }

  public interface OnGestureListener {
    boolean onGesture(View self);
  }

  public CustomRecyclerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CustomRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    int orientation = GridLayoutManager.VERTICAL;
    int spanCount = 1;
    TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.customRecyclerView, defStyleAttr, 0);
    if (typedArray != null) {
      try {
        orientation = typedArray.getInteger(StyleableRes.customRecyclerViewOrientation, GridLayoutManager.VERTICAL);
        spanCount = typedArray.getInteger(StyleableRes.customRecyclerViewSpanCount, 1);
      } finally {
        typedArray.recycle();
      }
    }
    this.spanCount = spanCount;
    this.gridLayoutManager = new GridLayoutManager(getContext(), spanCount, orientation, false);
    this.setHasFixedSize(true);
    this.setLayoutManager(gridLayoutManager);
    RecyclerView.ItemAnimator itemAnimator = getItemAnimator();
    // Change animations are turned off, so notifying an item change rebinds it in place without an
    // animation.
    if (itemAnimator instanceof androidx.recyclerview.widget.SimpleItemAnimator) {
      androidx.recyclerview.widget.SimpleItemAnimator simpleItemAnimator = (androidx.recyclerview.widget.SimpleItemAnimator) itemAnimator;
      simpleItemAnimator.setSupportsChangeAnimations(false);
    }
    gestureDetector =  new GestureDetector(context, new DoubleTapListener());
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    // The detector sees events only while a gesture listener is set. A consumed double tap returns
    // true, and super never receives that event.
    if (gestureListener != null && gestureDetector.onTouchEvent(e)) {
      return true;
    }
    return super.onTouchEvent(e);
  }

  private class LoadMoreOnScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      RecyclerView.Adapter adapter = recyclerView.getAdapter();
      if (adapter != null && adapter.getItemCount() != 0) {
        int itemCount = recyclerView.getAdapter().getItemCount();
        int lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
        // This fires on any scroll callback near the end. Example: with 20 items and threshold 2,
        // it loads once the last visible position reaches 18, since 20 <= 18 + 2. loadingMore
        // stops it from repeating.
        if (!loadingMore && itemCount <= (lastVisiblePosition + loadMoreThreshold)) {
          loadMore();
        }
      }
    }
  }

  private class LoadMoreOnIdleListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      RecyclerView.Adapter adapter = recyclerView.getAdapter();
      if (adapter != null && adapter.getItemCount() != 0) {
        // This is checked only when scrolling stops, using the last completely visible item.
        // Example: with 20 items and threshold 2, position 18 gives 18 + 2 >= 20, so it loads.
        if (newState == SCROLL_STATE_IDLE) {
          if (gridLayoutManager.findLastCompletelyVisibleItemPosition() + loadMoreThreshold >= gridLayoutManager.getItemCount()) {
            loadMore();
          }
        }
      }
    }
  }

  public int getLoadMoreMode() {
    return loadMoreMode;
  }

  public OnGestureListener getOnGestureListener() {
    return gestureListener;
  }

  public int getSpanCount() {
    return spanCount;
  }

  public void loadMore() {
    // Without a callback nothing is posted, and the flag is cleared so a callback set later can
    // still trigger.
    if (loadMoreCallback == null) {
      loadingMore = false;
      return;
    }
    if (!loadingMore) {
      // The callback runs from a later message on the view's queue, not inside the scroll callback
      // that triggered it.
      post(new Runnable() {
        @Override
        public void run() {
          loadMoreCallback.onLoadMore();
        }
      });
      // Set right after posting so more triggers are ignored until the callback's owner reports
      // the load finished with setLoadingMore(false).
      loadingMore = true;
    }
  }

  public void setLoadMoreEnable(boolean enable) {
    if (enable) {
      // Enabling twice keeps the first listener, and the mode is read only here.
      if (loadMoreListener == null) {
        if (loadMoreMode == 0) {
          loadMoreListener = new LoadMoreOnScrollListener();
        } else {
          loadMoreListener = new LoadMoreOnIdleListener();
        }
        addOnScrollListener(loadMoreListener);
      }
    } else {
      // Disabling removes and forgets the listener, so a later enable builds a new one for the
      // current mode.
      removeOnScrollListener(loadMoreListener);
      loadMoreListener = null;
    }
  }

  /**
   * The load-more callback's owner calls this with false once a page has loaded or failed, so the next
   * trigger loads again.
   */
  public void setLoadingMore(boolean loadingMore) {
    this.loadingMore = loadingMore;
  }

  public void setLoadMoreMode(int mode) {
    loadMoreMode = mode;
  }

  public void setOnGestureListener(OnGestureListener listener) {
    gestureListener = listener;
  }

  public void setOnLoadMoreListener(OnLoadMoreListener listener) {
    loadMoreCallback = listener;
  }

  public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup lookup) {
    gridLayoutManager.setSpanSizeLookup(lookup);
  }

  class DoubleTapListener extends GestureDetector.SimpleOnGestureListener{
    @Override public boolean onDoubleTap(MotionEvent ev) {
      if(gestureListener != null) {
        return gestureListener.onGesture(CustomRecyclerView.this);
      }
      return super.onDoubleTap(ev);
    }


  }
}
