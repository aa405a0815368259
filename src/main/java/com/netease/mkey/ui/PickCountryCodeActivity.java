/*
 * Shows a single-choice list of countries, each row the country's Chinese name and its dial code,
 * with the row whose name matches extra "2" already checked. Tapping a row returns that Country
 * under extra "1" with RESULT_OK and closes the screen.
 */
package com.netease.mkey.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.netease.mkey.util.CountryCodes;

import java.util.ArrayList;

/**
 * Written from its caller (no copy stands in the tree): the dial codes to pick from, the one named
 * by extra "2" checked; the one tapped goes back under "1".
 */
public class PickCountryCodeActivity extends ListActivity {
	/**
	 * Loaded once for each instance, and its order is the order of the list, so a row position
	 * indexes straight into it in onListItemClick.
	 */
	private final ArrayList<CountryCodes.Country> countries = CountryCodes.getCountries();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> names = new ArrayList<String>();
		for (CountryCodes.Country country : countries) {
			names.add(country.chineseName + "  " + country.dialCode);
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Every row whose chineseName equals the extra is checked; in single-choice mode a later
		// match replaces an earlier one, and a missing extra matches nothing because equals(null)
		// is false.
		for (int i = 0; i < countries.size(); i++) {
			if (countries.get(i).chineseName.equals(getIntent().getStringExtra("2"))) {
				getListView().setItemChecked(i, true);
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		setResult(RESULT_OK, new Intent().putExtra("1", countries.get(position)));
		finish();
	}
}
