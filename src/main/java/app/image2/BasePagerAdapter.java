/*
 * Adapts a view pager to pages that are plain views: subclasses build each page in createView,
 * instantiateItem attaches it only when it has no parent and returns it as the page key, so
 * isViewFromObject compares by identity and destroyItem removes that same view.
 */
package app.image2;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class BasePagerAdapter extends PagerAdapter {

	@Override
	public void destroyItem(ViewGroup container, int position, Object cache) {
		container.removeView((View) cache);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = createView(container, position);
		if (view.getParent() == null) {
			container.addView(view);
		}
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object cache) {
		return view == (View) cache;
	}

	public abstract View createView(ViewGroup container, int position);
}
