/*
 * Shows the service agreement text in a scrollable screen with a title bar. onCreate binds the
 * views and then starts loadTask. Its doInBackground fetches the text from
 * ApiConstants.SERVE_PACT_URL, and its onPostExecute writes the returned string into contentView.
 */
package com.netease.epay.sdk.ui;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.netease.epay.sdk.LayoutIds;
import com.netease.epay.sdk.ResourceIds;
import com.netease.epay.sdk.config.ApiConstants;
import com.netease.epay.sdk.net.LoadTask;
import com.netease.epay.sdk.net.ServeContentFetcher;

public class ServeCompactActivity extends BaseActivity2 implements View.OnClickListener {

    private TextView backView;
    private TextView titleView;
    TextView contentView;
    /**
     * One task instance is created per activity and executed once, from onCreate.
     */
    private LoadTask<Void, Void, String> loadTask = new LoadTask<Void, Void, String>() {

        @Override
        protected String doInBackground(Void... params) {
            return new ServeContentFetcher().fetch(ApiConstants.SERVE_PACT_URL);
        }

        @Override
        protected void onPostExecute(String result) {
            contentView.setText(result);
        }

    };

    @Override
    public void onClick(View view) {
        if (view == backView) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.epaysdk_actv_serve_pact);

        backView = (TextView)this.findViewById(ResourceIds.tv_titlebar_back_c);
        backView.setOnClickListener(this);
        titleView = (TextView)this.findViewById(ResourceIds.tv_titlebar_title);
        titleView.setText("服务协议");
        contentView = (TextView)this.findViewById(ResourceIds.tv_servpact_content);
        // ScrollingMovementMethod lets the TextView itself scroll long agreement text. contentView
        // is assigned before loadTask.execute() so that onPostExecute has a view to write into.
        contentView.setMovementMethod(new ScrollingMovementMethod());
        loadTask.execute();
    }

}
