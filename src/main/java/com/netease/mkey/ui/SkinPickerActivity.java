/*
 * Lists the skins in SkinRegistry.skins and marks the one whose id matches the current skin in
 * SkinManager. Tapping a row saves that skin's id to SkinManager and redraws the rows so the
 * marker moves. After a short delay it then returns to StarterActivity.
 */
package com.netease.mkey.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.mkey.R;
import com.netease.mkey.SkinNames;
import com.netease.mkey.SkinRegistry;
import com.netease.mkey.activity.StarterActivity;
import com.netease.mkey.core.SkinItem;
import com.netease.mkey.ui.base.BaseActivity2;
import com.netease.mkey.util.SkinManager;

import app.image2.ItemAdapter;

public class SkinPickerActivity extends BaseActivity2 {
	ItemAdapter<SkinItem> skinAdapter;
	long selectedSkinId;

	private ListView listView;

	private ItemAdapter.SimpleViewBinder<SkinItem> skinViewBinder = new ItemAdapter.SimpleViewBinder<SkinItem>() {

		@Override
		public void bindItem(View destView, SkinItem item) {
			ImageView list_item_tag = (ImageView)destView.findViewById(R.id.skin_icon);
			list_item_tag.setBackgroundResource(item.iconResId);
			String skinCode = item.nameKey;
			TextView skinName = (TextView) destView
					.findViewById(R.id.skin_name);
			// A null or empty nameKey gets the fixed default-skin label instead of a SkinNames
			// lookup.
			if (skinCode == null || skinCode.equals("")) {
				skinName.setText("默认皮肤");
			} else {
				skinName.setText(SkinNames.nameMap.get(skinCode));
			}

			ImageView selector = (ImageView) destView
					.findViewById(R.id.skin_selected);
			// Only the matching row gets the "on" marker, unmasked icon and selected colour, so
			// rebinding after a tap clears the old selection.
			if (item.id == selectedSkinId) {
				selector.setImageResource(R.drawable.selector_on);
				list_item_tag.setImageResource(R.color.list_icon_nomask);
				skinName.setTextColor(getResources().getColor(R.color.list_fg_selected));
			} else {
				selector.setImageResource(R.drawable.selector_off);
				list_item_tag.setImageResource(R.color.list_icon_mask);
				skinName.setTextColor(getResources().getColor(R.color.list_fg_normal));
			}
		}
	};

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			// Indexes the same list the adapter was built on, so the clicked position maps
			// straight to its SkinItem.
			SkinItem item = SkinRegistry.skins.get(position);
			SkinManager.getInstance(SkinPickerActivity.this).setCurrentSkinId(item.id);
			selectedSkinId = item.id;
			// Re-runs bindItem so the marker follows the new selection. The delay posted next
			// works out as Math.max(-220, 100) = 100 ms.
			skinAdapter.notifyDataSetChanged();
			// Go back to the starter screen after a short delay
			new Handler().postDelayed(returnToStarter, Math.max(
					-220,
					100));
		}
	};

	Runnable returnToStarter = new Runnable() {
		@Override
		public void run() {
			Intent starter = new Intent(SkinPickerActivity.this,
					StarterActivity.class);
			// If a StarterActivity is already in the task, activities above it, including this
			// picker, are finished rather than left on the back stack.
			starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(starter);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skin_picker);

		setTitleText("请选择喜欢的主题");
		// Read before the adapter is attached, so the first bind already marks the current skin.
		selectedSkinId = SkinManager.getInstance(this).getCurrentSkinId();

		listView = (ListView) findViewById(R.id.skin_list);
		skinAdapter = new ItemAdapter<SkinItem>(
				this, SkinRegistry.skins, R.layout.skin_picker_list_item,
				skinViewBinder);
		listView.setAdapter(skinAdapter);
		listView.setOnItemClickListener(itemClickListener);
	}

}
