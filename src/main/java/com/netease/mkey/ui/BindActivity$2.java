/*
 * Opens StaticActivity when the help button is clicked, passing the bind_helps layout id under
 * extra key "1" and the help title text under key "2".
 */
package com.netease.mkey.ui;

import android.content.Intent;
import android.view.View;

import com.netease.mkey.R;

class BindActivity$2 implements View.OnClickListener {
    final BindActivity activity;
    BindActivity$2(BindActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, StaticActivity.class);
        intent.putExtra("1", R.layout.bind_helps);
        intent.putExtra("2", "绑定帮助");
        activity.startActivity(intent);

    }

}
