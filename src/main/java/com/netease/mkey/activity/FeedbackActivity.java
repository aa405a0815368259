/*
 * Collects feedback text, checks its length and submits it together with the device's network
 * info. SubmitFeedbackTask shows a progress dialog, posts the data in the background and turns the
 * JSON reply into a success message or an error. On success the user confirms and the activity
 * closes with RESULT_OK. A second button opens the help page.
 */
package com.netease.mkey.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mkey.AppConfig2;
import com.netease.mkey.R;
import com.netease.mkey.core.CoreStrings;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.core.Logger;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.ui.HelpActivity;
import com.netease.mkey.widget.MessageDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
	private MessageDialogFragment progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
        setTitle("反馈与帮助");
        final Button feedbackButton = (Button) findViewById(R.id.feedback_button);
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView editText = (TextView) findViewById(R.id.content);
                String content = editText.getText().toString();
                // The allowed length is 1 to 400 characters. 401 is rejected, 400 is accepted, and
                // an empty field fails the next check. Text made only of spaces still passes.
                if (content.length() > 400) {
                    dialogHelper.showMessage("反馈内容过长，请重新输入", "返回");
                    return;
                }
                if (content.length() < 1) {
                    dialogHelper.showMessage("反馈内容过短，请重新输入", "返回");
                    return;
                }
                // The user id, the text and the server time offset are taken when the button is
                // pressed.
                new SubmitFeedbackTask(ekeyDb.getUserId(), content, ekeyDb.getServerTimeOffset()).execute();
            }
        });
        findViewById(R.id.help_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
		        // HelpActivity gets a title, a remote help URL and a local page URL from the app
		        // config.
		        Intent intent = new Intent(FeedbackActivity.this, HelpActivity.class);
		        intent.putExtra("title", "常见问题及解决方法");
		        intent.putExtra("url", AppConfig2.UrlConfig.helpUrl);
		        intent.putExtra("local_url", AppConfig2.UrlConfig.helpPageUrl);
		        startActivity(intent);
            }
        });
    }

    @Override
    protected void onPause() {
    	// Uses dismissAllowingStateLoss because the state may already be saved at pause. Setting
    	// the field to null tells onPostExecute that nothing is left to dismiss.
    	if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
    	}
        super.onPause();
    }

	private class SubmitFeedbackTask extends AsyncTask<Integer, Integer, DataStructure.ResultBuilder<String>> {
	    ServerApi apiClient;
	    String userId;
	    String content;
	    
	    /**
	     * The offset is applied only when it is not null. Otherwise ServerApi keeps whatever it
	     * sets up on its own.
	     */
	    public SubmitFeedbackTask(String userId, String content, Long serverTimeOffset) {
	    	this.userId = userId;
	    	this.content = content;
	    	apiClient = new ServerApi(FeedbackActivity.this);
	    	if (serverTimeOffset != null) {
	    		apiClient.setServerTimeOffset(serverTimeOffset);
	    	}
		}
	    
		@Override
		protected DataStructure.ResultBuilder<String> doInBackground(Integer... para) {
            JSONObject json = null;
            try {
                json = apiClient.postDeviceInfo(userId, content, DeviceInfo.collectNetworkInfo(getApplicationContext()));
            } catch (ServerApi.ApiException e) {
            	Logger.logException(e);
            	DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<>();
            	result.setDefaultError(e.getErrorMessage());
            	return result;
            }
            try {
            	// The reply must hold the code and message keys. Code 0 makes the message the
            	// success value, any other code makes it the error, and a missing or mistyped key
            	// yields the fixed parse-failure text.
            	int code = json.getInt(CoreStrings.StringHolderF.getCodeKey());
            	String message = json.getString(CoreStrings.StringHolderF.getMessageKey());
            	if (code != 0) {
            		DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<>();
                	result.setDefaultError(message);
                	return result;
            	}
            	else {
            		DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<>();
                	result.setValue(message);
                	return result;
            	}
            } catch (JSONException e) {
            	DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<>();
            	result.setDefaultError("数据解析失败，请稍后再试！");
            	return result;
            }
		}

		@Override
		protected void onPostExecute(DataStructure.ResultBuilder<String> result) {
			super.onPostExecute(result);
	        if (isFinishing()) {
	            return;
	        }
	        // The dialog may already be gone if onPause dismissed it first.
	        if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
	        }
	        if (result.hasValue) {
	            dialogHelper.showMessageWithPositive(result.value, "确定", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.cancel();
	                    // The result is set only after the user confirms the server's success
	                    // message.
	                    setResult(RESULT_OK);
	                    finish();
	                }
	            });
	        }
	        else {
	            dialogHelper.showMessage(result.message, "返回");
	        }
		}

		@Override
		protected void onPreExecute() {
	    	// Runs on the UI thread before the background work starts. The dialog is kept in
	    	// progressDialog so that onPause or onPostExecute can dismiss it.
	    	progressDialog = MessageDialogFragment.newInstanceDefaultStyle(R.layout.dialog_progress, R.id.text, "正在提交反馈，请稍候……", false);
	    	progressDialog.show(getSupportFragmentManager(), "progress_dialog");
		}
	}
}
