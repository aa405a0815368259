/*
 * Shows a message dialog with up to two buttons whose texts, title, message and click handling all
 * come from a TwoBtnFragCallback. A factory stores the link-underline flag in the fragment
 * arguments and hands the callback straight to the instance. onCreateView reads the flag, inflates
 * the layout and fills the views from the callback, and setMessage turns phone numbers and URLs in
 * the message into links. Clicks, link taps and dismissal are forwarded to the callback, which is
 * dropped after an auto-dismiss or a dismissal.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base0.R;

public class TwoButtonMessageFragment extends SdkFragment implements View.OnClickListener {
    /**
     * Kept only on the instance, not in the arguments; when it is null the views keep their layout
     * text and clicks do nothing.
     */
    public TwoBtnFragCallback callback;

    public abstract static class ITwoBtnFragCallback extends TwoBtnFragCallback {
    }

    public static final String KEY_SHOWLINKUNDERLINE="showLinkUnderLine";
    private boolean showLinkUnderLine;

    public static TwoButtonMessageFragment getInstance(TwoBtnFragCallback callback) {
        return getInstance(false,callback);
    }

    /**
     * @param showLinkUnderLine 是否显示下划线
     */
    public static TwoButtonMessageFragment getInstance(boolean showLinkUnderLine,TwoBtnFragCallback callback){
        TwoButtonMessageFragment instance=new TwoButtonMessageFragment();
        Bundle bundle=new Bundle();
        bundle.putBoolean(KEY_SHOWLINKUNDERLINE,showLinkUnderLine);
        instance.setArguments(bundle);
        instance.callback=callback;
        return instance;
    }

    protected View getInflaterLayout(LayoutInflater inflate) {
        return inflate.inflate(R.layout.epaysdk_frag_titlemsg2btn, null);
    }

    @Override
    public void onClick(View v) {
        if (callback == null) return;
        // Any clicked view other than btn_left counts as the right button.
        if (v.getId() == R.id.btn_left)
            callback.leftClick();
        else
            callback.rightClick();
        // After an auto-dismiss the callback is nulled, so later clicks no longer reach it.
        if (callback.autoDismiss()) {
            dismissAllowingStateLoss();
            callback=null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args=getArguments();
        if (args != null) {
            showLinkUnderLine = args.getBoolean(KEY_SHOWLINKUNDERLINE,false);
        }
        View view = getInflaterLayout(inflater);
        TextView tv_msg =  view.findViewById(R.id.tv_msg);
        View tv_title = view.findViewById(R.id.tv_title);
        if (tv_title != null)
            tv_title.setVisibility(View.GONE);
        Button btn_left = view.findViewById(R.id.btn_left);
        Button btn_right = view.findViewById(R.id.btn_right);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        // The title stays hidden unless getTitle is non-empty, and the right button shows only
        // when getRight is non-empty; e.g. getRight returning "" leaves a single left button.
        if (callback != null) {
            setMessage(tv_msg);
            btn_left.setText(callback.getLeft());
            if (TextUtils.isEmpty(callback.getRight())) {
                btn_right.setVisibility(View.GONE);
            } else{
                btn_right.setVisibility(View.VISIBLE);
                btn_right.setText(callback.getRight());
            }
            String title=callback.getTitle();
            if(!TextUtils.isEmpty(title)) {
                tv_title.setVisibility(View.VISIBLE);
               ((TextView)tv_title).setText(title);
            }
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Nulling after the first call means onDismiss is forwarded at most once per callback.
        if(callback!=null){
            callback.onDismiss();
            callback=null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fixes the dialog width at 300dp, converted to pixels for this device, and lets the
        // height follow the content.
        if (getDialog()!=null && getDialog().getWindow()!=null)
            getDialog().getWindow().setLayout(UiUtil.dp2px(getContext(),300), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    protected void setMessage(final TextView tv_msg) {
        // Called only from onCreateView when callback is non-null.
        String msg=callback.getMsgWithCode();
        if (msg!=null) {
            // Phone auto-linking is switched on only when catchPhoneNum finds a number in the
            // message.
            if (LogicUtil.catchPhoneNum(msg)!=null){
                tv_msg.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                tv_msg.setMovementMethod(LinkMovementMethod.getInstance());
            }
            tv_msg.setText(msg);
            // Link taps go to the callback; once it has been dropped the tap simply returns false.
            UiUtil.optimizeTextViewLinkify(tv_msg, getResources().getColor(R.color.epaysdk_text_link),showLinkUnderLine, new UiUtil.OnTextLinkUrlClickListener() {
                @Override
                public boolean onClick(Context context, String url) {
                    if (callback != null) {
                        return callback.onTextLinkUrlClick(context, url);
                    }
                    return false;
                }
            });
        }
    }
}
