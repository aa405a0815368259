/*
 * Rebuilds the field's suggestion list on every text change. Permanent entries whose lowercase
 * form starts with the typed text come first. They are followed by username@domain entries made
 * from the text before the first "@" and each domain suggestion, skipping any that a permanent
 * entry already covers case-insensitively. A null domain list is replaced by a fixed default
 * array.
 */
package app.image2;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.HashSet;
import java.util.Locale;

public class AutoCompleteHelper {
	
	public static void bindSuggestions(final Context context, final AutoCompleteTextView field, final int unselectableLayout, final Integer textViewId, final String[] permanents, final String[] domainSuggestion) {
		String[] tmpDomainSuggestion = domainSuggestion;
		if ( domainSuggestion == null ) {
			tmpDomainSuggestion = new String[] { "", "", "", "", "", "", "", "", "" };
		}
		final String[] domainSuggestions = tmpDomainSuggestion; 

		field.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String value = s.toString();
				ArrayAdapter<String> adapter = null;
				// With no text view id, the layout itself must be a TextView, so the two-argument
				// adapter constructor is used.
				if ( textViewId == null ) {
					adapter = new ArrayAdapter<String>(context, unselectableLayout);
				} else {
					adapter = new ArrayAdapter<String>(context, unselectableLayout, textViewId);
				}
				HashSet<String> used = new HashSet<String>();
				HashSet<String> usedLower = new HashSet<String>();
				if ( permanents != null ) {
					for ( String w : permanents ) {
						// Lowercasing with Locale.ENGLISH keeps matching independent of the device
						// locale; empty typed text matches every permanent entry.
						if ( w.toLowerCase(Locale.ENGLISH).startsWith(value.toLowerCase(Locale.ENGLISH)) ) {
							adapter.add(w);
							used.add(w);
							usedLower.add(w.toLowerCase(Locale.ENGLISH));
						}
					}
				}
				// Input "@" splits to an empty array because trailing empty strings are dropped,
				// hence the length check; input "@x" gives an empty username, so no email
				// suggestions are made.
				String[] parts = value.split("@");
				String username = parts.length == 0 ? "" : parts[0];
				if ( !username.equals("") ) {
					for ( String suggestion : domainSuggestions ) {
						String email = username + "@" + suggestion;
						String lowerEmail = email.toLowerCase(Locale.ENGLISH);
						// usedLower holds lowercased permanents, so "Bo@x" in permanents
						// suppresses a generated "bo@x".
						if ( !usedLower.contains(lowerEmail) && lowerEmail.startsWith(value.toLowerCase(Locale.ENGLISH)) ) {
							adapter.add(email);
						}
					}
				}
				// A fresh adapter replaces the old one on each change rather than filtering it.
				field.setAdapter(adapter);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void afterTextChanged(Editable s) { }
		});
	}

}
