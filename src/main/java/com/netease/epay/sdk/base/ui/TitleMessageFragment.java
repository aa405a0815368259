/*
 * Builds and shows a one-button notice dialog. The Builder collects the title, message, button
 * text, link option and click callback. build() hands the builder itself to a new fragment, and
 * onCreateView reads its values when the view is inflated. Because the fragment holds the builder
 * by reference, setter calls made after build() but before the view is created still show.
 * Clicking the button requests dismissal first and then runs the callback.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.simpleimpl.TipDialogBuilder;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base0.R;

/**
 * A dialog with a title, a message and one button.
 */
public class TitleMessageFragment extends SdkFragment implements View.OnClickListener {
    /**
     * Only Builder.build() sets this field, and it is not put into the arguments. A fragment
     * instance created any other way has it null, so it shows the layout's defaults and runs no
     * callback on click.
     */
    private Builder builder;

    public interface ITitleMsgCallback {
        void doneClick();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_title_msg, null);
        Button button = view.findViewById(R.id.btn_confirm);
        button.setOnClickListener(this);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        // With no builder, the title, message and button keep whatever the layout gives them.
        if (builder != null) {
            // A null or empty title leaves the title view at its layout visibility. Only a
            // non-empty title is set and made visible.
            if (!TextUtils.isEmpty(builder.title)) {
                tvTitle.setText(builder.title);
                tvTitle.setVisibility(View.VISIBLE);
            }
            tvMsg.setText(builder.msg);
            // showPhoneLink starts as true, so the message goes through UiUtil's linkify step in
            // the link colour unless setShowPhoneLink(false) was called.
            if (builder.showPhoneLink) {
                UiUtil.optimizeTextViewLinkify(tvMsg, getResources().getColor(R.color.epaysdk_text_link));
            }
            // A null or empty button text falls back to the epaysdk_known string resource.
            button.setText(TextUtils.isEmpty(builder.btnContent) ? getString(R.string.epaysdk_known) : builder.btnContent);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dismissing with state loss allowed means a click that arrives after the activity saved
        // its state does not throw. The callback runs after dismissal has been requested.
        dismissAllowingStateLoss();
        if (builder != null && builder.callback != null) {
            builder.callback.doneClick();
        }
    }

    /**
     * Every setter returns this builder so that calls can be chained. Values not set stay null,
     * except showPhoneLink.
     */
    public static class Builder implements TipDialogBuilder {
        private String title;
        private String msg;
        private String btnContent;
        private boolean showPhoneLink = true;
        private ITitleMsgCallback callback;

        @Override
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        @Override
        public Builder setMsg(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder setBtnContent(String btnContent) {
            this.btnContent = btnContent;
            return this;
        }

        public Builder setCallback(ITitleMsgCallback callback) {
            this.callback = callback;
            return this;
        }

        @Override
        public Builder setShowPhoneLink(boolean show) {
            this.showPhoneLink = show;
            return this;
        }

        /**
         * This dialog shows no image.
         */
        @Override
        public Builder topImage(int res) {
            return this;
        }

        /**
         * Shows the dialog over the page's dialogs.
         */
        public void show(FragmentActivity activity) {
            LogicUtil.showFragmentKeepAll(build(), "TitleMessageFragment", activity);
        }

        @Override
        public TitleMessageFragment build() {
            // Each call makes a new fragment that shares this builder, so two fragments built from
            // one builder show the same, live values.
            TitleMessageFragment fragment = new TitleMessageFragment();
            fragment.builder = this;
            return fragment;
        }
    }
}
