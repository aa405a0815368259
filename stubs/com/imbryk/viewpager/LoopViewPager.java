// Stand-in for imbryk's LoopViewPager (com.imbryk.viewpager), which no registry serves: a ViewPager
// whose page index wraps around, so paging past the last page comes back to the first.
package com.imbryk.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class LoopViewPager extends ViewPager {
    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // Only this call wraps; the adapter is not wrapped, so swipes stop at the last page,
        // unlike the library's.
        super.setCurrentItem(count > 0 ? item % count : item);
    }
}
