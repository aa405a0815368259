/*
 * Two-button retry dialog. getInstance stores the title in the arguments and the callback in a
 * static field. onCreateView reads both to fill in the title and the button labels. onClick
 * dismisses the dialog, routes the tap to leftClick or rightClick, and then clears the callback.
 * Because the callback is static, all instances share it, and a later getInstance replaces it for
 * any dialog already showing. Three tip lines get a suffix tint through a helper looked up at
 * runtime.
 */
package com.netease.epay.sdk.face.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.face.R;

import java.lang.reflect.Method;

public class RetryFragment extends BaseDialogFragment implements View.OnClickListener {
    public interface ITitleTwoBtnFragCallback {
        String getLeft();

        String getRight();

        void leftClick();

        void rightClick();
    }

    private static final String BUNDLE_KEY_TITLE = "title";
    /**
     * Kept outside the arguments, so it is not part of the fragment's saved state. It is null
     * again after the first click.
     */
    private static ITitleTwoBtnFragCallback callback;

    public static RetryFragment getInstance(String title, ITitleTwoBtnFragCallback cb) {
        RetryFragment fragment = new RetryFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_TITLE, title);
        callback = cb;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        // Dismissal comes first, with state loss allowed so it does not fail after
        // onSaveInstanceState. Any view other than the left button counts as the right one.
        dismissAllowingStateLoss();
        if (view.getId() == R.id.btn_twobtnmsg_dialog_left) {
            if (callback != null)
                callback.leftClick();
        } else {
            if (callback != null)
                callback.rightClick();
        }
        // Clearing the callback means a second tap before the dialog is gone dispatches nothing.
        callback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_epaystface_frag_retry, null);

        String title = null;
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString(BUNDLE_KEY_TITLE);
        }
        // An empty or missing title keeps the text defined in the layout.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) view.findViewById(R.id.tvTitle)).setText(title);
        }
        Button btnLeft = view.findViewById(R.id.btn_twobtnmsg_dialog_left);
        Button btnRight = view.findViewById(R.id.btn_twobtnmsg_dialog_right);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        TextView tvLightTip = view.findViewById(R.id.tvLightTip);
        TextView tvDirectionTip = view.findViewById(R.id.tvDirectionTip);
        TextView tvSlowTip = view.findViewById(R.id.tvSlowTip);
        //通过反射为提示文字着色
        try {
            int suffixTint = getResources().getColor(R.color.epaysdk_high_primary);
            Class<?> clz = Class.forName("com.netease.epay.sdk.base.theme.LightDarkSupport");
            Method method = clz.getMethod("handleSuffixTint", View.class, int.class);
            if (method != null) {
                method.invoke(clz, tvLightTip, suffixTint);
                method.invoke(clz, tvDirectionTip, suffixTint);
                method.invoke(clz, tvSlowTip, suffixTint);
            }
        } catch (Exception e) {
            // A lookup or invoke failure is only printed, and any tips not yet tinted keep their
            // layout colors.
            e.printStackTrace();
        }

        // Without a callback, for example after an earlier click cleared it, the buttons fall back
        // to cancel and confirm labels, and a click only dismisses the dialog.
        if (callback != null) {
            btnLeft.setText(callback.getLeft());
            btnRight.setText(callback.getRight());
        } else {
            btnLeft.setText(R.string.epaysdk_cancel);
            btnRight.setText(R.string.epaysdk_confirm);
        }

        return view;
    }


}
