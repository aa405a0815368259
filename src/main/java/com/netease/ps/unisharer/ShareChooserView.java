/*
 * A clickable view that, on each click, asks its ShareTargetFinder for targets for the current
 * content and lists them in a modal ListPopupWindow, or shows a toast when there are none. The
 * popup's adapter and the click handler share shareTargets, so a picked position indexes the list
 * loaded by the latest click. Choosing an item dismisses the popup, notifies the listener, shares,
 * and records the target id in ShareHistoryDb. setResolver and setShareContent must be called
 * before the first click.
 */
package com.netease.ps.unisharer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.res.ColorIds;
import app.res.DimenIds;
import app.res.DrawableIds;
import app.share.res.ShareStrings;
import app.res.StyleableIds;
import app.image2.ItemAdapter;

import java.util.ArrayList;

public class ShareChooserView extends ViewGroup implements View.OnClickListener {

	protected ShareContent shareContent;
	protected ShareTargetFinder resolver;
	protected ArrayList<ShareTarget> shareTargets;
	protected UniSharerActionProvider.ShareTargetSelectedListener targetSelectedListener;
	protected ImageView iconView;

	protected ListPopupWindow popupWindow;
	protected View contentView;
	protected Resources resources;
	protected final int maxPopupWidth;
	protected ItemAdapter<ShareTarget> adapter;
	protected PopupItemListener popupListener;
	
	public ShareChooserView(Context context) {
		this(context, null);
	}
	
	public ShareChooserView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShareChooserView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		resources = context.getResources();
		// The popup width limit is whichever is larger: half the screen width or the paddingDimen
		// size. For example, a 1080-pixel screen and a 300-pixel dimension give max(540, 300) =
		// 540.
		maxPopupWidth = Math.max(resources.getDisplayMetrics().widthPixels / 2, resources.getDimensionPixelSize(DimenIds.paddingDimen));

		// Reads the icon from the styled attributes and recycles the TypedArray right away, as
		// obtainStyledAttributes requires.
		TypedArray attrArray = context.obtainStyledAttributes(attrs, StyleableIds.styleableAttrs, defStyle, 0);
		Drawable icon = attrArray.getDrawable(StyleableIds.attrIndexZero);
		attrArray.recycle();
		
		popupListener = new PopupItemListener();

		// The inflated layout must contain views with ids ColorIds.accentColor and
		// ColorIds.textColor; iconView is cast to ImageView and used at once.
		LayoutInflater.from(getContext()).inflate(DrawableIds.logoDrawable, this, true);
		contentView = findViewById(ColorIds.accentColor);
		iconView = (ImageView) findViewById(ColorIds.textColor);
		iconView.setImageDrawable(icon);

		setOnClickListener(this);

		adapter = new ItemAdapter<ShareTarget>(context, new ArrayList<ShareTarget>(), DrawableIds.iconDrawable, adapterBinder);
	}

	/**
	 * Measures every adapter row unconstrained, reusing one view as convertView, and returns the
	 * widest; the result is 0 when the adapter is empty.
	 */
	private int measureMaxItemWidth() {
		int maxWidth = 0;
		View itemView = null;

		final int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		final int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		final int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			itemView = adapter.getView(i, itemView, null);
			itemView.measure(widthSpec, heightSpec);
			maxWidth = Math.max(maxWidth, itemView.getMeasuredWidth());
		}

		return maxWidth;
	}

	@SuppressLint("NewApi")
	private ListPopupWindow getListPopupWindow() {
		// Built lazily and then reused, so even isPopupShowing() creates it on first use.
		if (popupWindow == null) {
			popupWindow = new ListPopupWindow(getContext());
			popupWindow.setAdapter(adapter);
			popupWindow.setAnchorView(this);
			popupWindow.setModal(true);
			popupWindow.setOnItemClickListener(popupListener);
			popupWindow.setOnDismissListener(popupListener);
		}
		return popupWindow;
	}

	/**
	 * Only dismisses a popup that is showing, and always returns true.
	 */
	public boolean togglePopup() {
		if (isPopupShowing()) {
			getListPopupWindow().dismiss();
		}
		return true;
	}

	public boolean isPopupShowing() {
		return getListPopupWindow().isShowing();
	}

	@Override
	public void onClick(View v) {
		// Targets are queried again on every click, so the list reflects the content and channels
		// at that moment.
		shareTargets = resolver.queryTargets(shareContent);

		if (shareTargets.size() == 0) {
			Toast.makeText(getContext(), resources.getString(ShareStrings.noTargetsMessage), Toast.LENGTH_SHORT).show();
		} else {
			ListPopupWindow popwin = getListPopupWindow();
			// Items are set before measuring, because measureMaxItemWidth reads them from the
			// adapter.
			adapter.setItems(shareTargets);
			popwin.setContentWidth(Math.min(measureMaxItemWidth(), maxPopupWidth));

			popwin.show();
		}
	}
	/**
	 * Item rows need views with ids ColorIds.primaryColor and ColorIds.backgroundColor for the
	 * icon and the label.
	 */
	protected ItemAdapter.ItemBinder<ShareTarget> adapterBinder = new ItemAdapter.ItemBinder<ShareTarget>() {
		@Override
		public void bind(View convertView, ShareTarget item, int position) {
			ImageView iconView = (ImageView) convertView.findViewById(ColorIds.primaryColor);
			iconView.setImageDrawable(item.getIcon());
			((TextView) convertView.findViewById(ColorIds.backgroundColor)).setText(item.getLabel());
		}
	};
	
	private class PopupItemListener implements PopupWindow.OnDismissListener, AdapterView.OnItemClickListener {
		
		@Override
		public void onDismiss() {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int afterposition, long id) {
			// The popup is dismissed first, and the position then indexes shareTargets from the
			// last click, the same list the adapter shows.
			togglePopup();

			final ShareTarget target = shareTargets.get(afterposition);
			if (targetSelectedListener != null) {
				targetSelectedListener.onShareTargetSelected(target);
			}
			target.share();
			
			// The id is recorded after share() returns, so an exception in share() skips the
			// record.
			ShareHistoryDb.getInstance(getContext()).recordAccess(target.getId());
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		// The single content child fills this view's bounds.
		contentView.layout(0, 0, right - left, bottom - top);

		if (!isPopupShowing()) {
			togglePopup();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		View contentView = this.contentView;

		measureChild(contentView, widthMeasureSpec, heightMeasureSpec);

		// This view takes exactly the size its content child measures to.
		setMeasuredDimension(contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
	}

	public void setIcon(Drawable icon) {
		iconView.setImageDrawable(icon);
	}

	public void setOnShareTargetSelectedListener(UniSharerActionProvider.ShareTargetSelectedListener listener) {
		this.targetSelectedListener = listener;
	}

	public void setResolver(ShareTargetFinder resolver) {
		this.resolver = resolver;
	}
	
	public void setShareContent(ShareContent shareContent) {
		this.shareContent = shareContent;
	}
}
