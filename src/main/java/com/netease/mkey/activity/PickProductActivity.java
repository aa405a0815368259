/*
 * Lists the accounts of the given secret records as a single-choice list, checks the row whose
 * secret matches the one passed in, and finishes with the tapped record's account as the result.
 * The result starts as cancelled, so backing out returns no account.
 */
package com.netease.mkey.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;

import java.util.ArrayList;

/**
 * Picks one of the products the token holds secrets for. Extra "1" is the list of secrets, "2"
 * the secret of the product to mark; the picked product id comes back in extra "1".
 */
public class PickProductActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_product);
        setTitle("选择游戏");
        // The callers read the result's extras whatever the result code, so a result always
        // carries an intent.
        setResult(RESULT_CANCELED, new Intent());
        final ArrayList<DataStructure.SecretRecord> products =
                (ArrayList<DataStructure.SecretRecord>) getIntent().getSerializableExtra("1");
        String current = getIntent().getStringExtra("2");
        ArrayList<String> names = new ArrayList<>();
        // Rows follow the order of the records, so a list position is also an index into products.
        for (DataStructure.SecretRecord product : products) {
            names.add(product.account);
        }
        ListView list = findViewById(R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // Every record with a matching secret is checked, and in single-choice mode each check
        // replaces the last, so the last match stays marked. A null current secret matches
        // nothing.
        for (int i = 0; i < products.size(); ++i) {
            if (products.get(i).secret.equals(current)) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Replaces the cancelled result before finishing. The account is handed back, not
                // the secret.
                setResult(RESULT_OK, new Intent().putExtra("1", products.get(position).account));
                finish();
            }
        });
    }
}
