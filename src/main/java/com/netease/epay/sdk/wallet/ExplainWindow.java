/*
 * Shows a popup under an anchor view with withdrawable and inspect amounts and an optional
 * explanation. Builder collects the three strings. show() inflates and fills the layout once per
 * context, measures it to get a horizontal offset, and caches the PopupWindow. Later calls with
 * the same context reuse the cached window and read the builder again only when a new context
 * forces a rebuild.
 */
package com.netease.epay.sdk.wallet;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;

import com.netease.epay.sdk.base.util.LogicUtil;

public class ExplainWindow {
    /**
     * xOffset is set when the window is built and reused on every later show.
     */
    private int xOffset, yOffset;
    private Builder builder;
    private PopupWindow window;

    public ExplainWindow(Builder builder) {
        this.builder = builder;
    }

    public void show(Context context, View anchor) {

        // Content views are tied to their context, so a different context forces a rebuild.
        if (window != null && window.getContentView().getContext() != context)
            window = null;

        if (window == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.epaysdk_view_cbg_explain, null);
            TextView tvWithdrawMoney = view.findViewById(R.id.tvWithdrawAmount);
            TextView tvInspectMoney = view.findViewById(R.id.tvInspectAmount);
            // Both amounts pass through LogicUtil.getBigDecimalFromString and are shown with a ¥
            // prefix.
            tvWithdrawMoney.setText("¥" + LogicUtil.getBigDecimalFromString(builder.withdrawMoney).toString());
            tvInspectMoney.setText("¥" + LogicUtil.getBigDecimalFromString(builder.inspectMoney).toString());

            // With an empty explanation, tvExplain keeps the visibility set in the layout.
            if (!TextUtils.isEmpty(builder.explain)) {
                view.findViewById(R.id.tvExplain).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.tvExplain)).setText(builder.explain);
            }
            // 用于测量view大小
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            if (Build.VERSION.SDK_INT < 19) {
                // Inflating with a null parent leaves the root without LayoutParams, so below API
                // 19 they are set before measuring.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
            }
            view.measure(widthSpec, widthSpec);
            // Shifts the popup left by 30% of its width. For a 201 px view, 201 × 0.3 = 60.3,
            // which truncates to an offset of -60.
            xOffset = (int) (-view.getMeasuredWidth() * 0.3);
            PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            // A transparent background is set along with outside-touchable; older PopupWindow
            // versions only dismiss on an outside touch when a background is present.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            window = popupWindow;
        }

        PopupWindowCompat.showAsDropDown(window, anchor, xOffset, yOffset, Gravity.BOTTOM);
    }


    /**
     * The setters only store values; ExplainWindow reads them when it builds its popup.
     */
    public static class Builder {
        private String withdrawMoney, inspectMoney, explain;

        public Builder setWithdrawMoney(String withdrawMoney) {
            this.withdrawMoney = withdrawMoney;
            return this;
        }

        public Builder setInspectMoney(String inspectMoney) {
            this.inspectMoney = inspectMoney;
            return this;
        }

        public Builder setExplain(String explain) {
            this.explain = explain;
            return this;
        }

        public ExplainWindow build() {
            // The window keeps this builder. Setter calls made later only take effect when show()
            // rebuilds the window for a new context.
            return new ExplainWindow(this);
        }

    }

}
