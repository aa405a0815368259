/*
 * Menu action provider that supplies both an action view, a ShareChooserView, and an overflow
 * submenu listing the current share targets. Both paths query the same ShareTargetFinder with the
 * same ShareContent. The setters forward content and listener to the chooser view so the two paths
 * stay in step. A chosen target is reported to the listener, shared, and recorded in
 * ShareHistoryDb.
 */
package com.netease.ps.unisharer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.core.view.ActionProvider;

import app.res.StringIds;

import java.util.ArrayList;

/**
 * <pre>
 * 
 * 用法：
 * 
 * 	unisharer.setShareContent(content);
 * 
 * 	// convenience method
 * 	unisharer.registerKnownProviders();
 * 	
 * 	// or manually
 * 	unisharer.registerProvider(channel);
 * 
 * 	unisharer.setOnShareTargetSelectedListener(listener);
 * </pre>
 * */
public class UniSharerActionProvider extends ActionProvider {

	private final MenuItemClickListener mOnMenuItemClickListener = new MenuItemClickListener();

	protected ShareTargetFinder mResolver;
	protected ShareContent mShareContent;

	protected ShareChooserView mShareChooserView;

	protected Context mContext;
	protected ShareTargetSelectedListener mOnShareTargetSelectedListener;

	public interface ShareTargetSelectedListener {
		public void onShareTargetSelected(ShareTarget target);
	}

	public UniSharerActionProvider(Context context) {
		super(context);
		mContext = context;
		mResolver = new ShareTargetFinder(mContext);
		// The chooser view is created once here and returned by every onCreateActionView call.
		mShareChooserView = new ShareChooserView(mContext);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateActionView() {
		TypedValue typed = new TypedValue();
		// The icon is the drawable that the current theme's attribute StringIds.titleString points
		// to.
		mContext.getTheme().resolveAttribute(StringIds.titleString, typed, true);
		Drawable shareIcon = mContext.getResources().getDrawable(typed.resourceId);
		mShareChooserView.setIcon(shareIcon);
		mShareChooserView.setResolver(mResolver);
		return mShareChooserView;
	}

	@Override
	public boolean hasSubMenu() {
		return true;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		subMenu.clear();

		ArrayList<ShareTarget> shares = mResolver.queryTargets(mShareContent);
		// Each menu item's id and order are its index into shares, which MenuItemClickListener
		// uses to find the target again.
		for (int index = 0; index < shares.size(); index++) {
			ShareTarget target = shares.get(index);
			subMenu.add(0, index, index, target.getLabel()).setIcon(target.getIcon()).setOnMenuItemClickListener(mOnMenuItemClickListener);
		}
	}

	private class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Targets are queried again on click, so an item id matches only if the finder returns
			// the same list in the same order as when the submenu was built.
			ArrayList<ShareTarget> shares = mResolver.queryTargets(mShareContent);
			ShareTarget target = shares.get(item.getItemId());
			if (mOnShareTargetSelectedListener != null) {
				mOnShareTargetSelectedListener.onShareTargetSelected(target);
			}
			target.share();
			
			ShareHistoryDb.getInstance(mContext).recordAccess(target.getId());
			return true;
		}

	}

	/**
	 * Adds four fixed channels to the finder, each built with the provider's context.
	 */
	public void registerKnownProviders() {
		registerProvider(new YixinSessionChannel(mContext));
		registerProvider(new YixinTimelineChannel(mContext));
		registerProvider(new WeChatSessionChannel(mContext));
		registerProvider(new WeChatTimelineChannel(mContext));
	}

	/**
	 * Forgets the registered channels, so a menu set up again registers each of them once.
	 */
	public void clearShareTargets() {
		mResolver.channels = null;
	}

	public void registerProvider(ShareChannel channel) {
		mResolver.addChannel(channel);
	}

	public void setShareContent(ShareContent shareContent) {
		mShareContent = shareContent;
		mShareChooserView.setShareContent(shareContent);
	}

	public void setOnShareTargetSelectedListener(ShareTargetSelectedListener listener) {
		mOnShareTargetSelectedListener = listener;
		mShareChooserView.setOnShareTargetSelectedListener(listener);
	}
}
