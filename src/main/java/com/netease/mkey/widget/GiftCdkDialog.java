/*
 * Shows a gift code in a modal dialog with a close button and a copy button. The code is passed in
 * at construction and bound to the views in onCreate. Copying puts the code on the clipboard,
 * posts a toast event on the default EventBus and then dismisses the dialog.
 */
package com.netease.mkey.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.netease.mkey.R;
import com.netease.mkey.core.ToastEvent;

import org.greenrobot.eventbus.EventBus;

public class GiftCdkDialog extends Dialog {
  private Context context;
  private TextView cdkText;
  private String cdkCode;
  private View closeButton;
  private View copyButton;

  public GiftCdkDialog(Context context, String cdkCode) {
    super(context);
    this.context = context;
    this.cdkCode = cdkCode;

  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Back presses and outside taps do nothing, so only the two buttons can close the dialog.
    setCancelable(false);
    // Must run before setContentView, because Android rejects window features requested after the
    // content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_gift_cdk);
    cdkText = (TextView) findViewById(R.id.cdk);
    closeButton = findViewById(R.id.close);
    copyButton = findViewById(R.id.copy_cdk);
    // A null code leaves whatever text the layout defines in place.
    if (cdkCode != null) {
      cdkText.setText(cdkCode);
    }

    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    copyButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        // Reaches the clipboard through the context given to the constructor and copies the stored
        // cdkCode, not the text shown in the view.
        ClipboardManager cm = (ClipboardManager) context
          .getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(cdkCode);
        EventBus.getDefault().post(new ToastEvent("礼包码已成功复制到剪贴板"));
        dismiss();
      }
    });
  }
}
