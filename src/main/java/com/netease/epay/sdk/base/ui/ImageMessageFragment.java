/*
 * Shows a tip page with a title bar, a message and an optional picture, configured through the
 * nested Builder. Builder.build puts the builder itself into the fragment arguments as a
 * Serializable under "builder". onCreateView reads it back to fill the views, and the title bar's
 * close button dismisses the fragment.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.simpleimpl.TipDialogBuilder;
import com.netease.epay.sdk.base.view.FragmentTitleBar;

import java.io.Serializable;

/**
 * 带图片的提示dialog
 */
public class ImageMessageFragment extends SdkFragment implements View.OnClickListener  {
    @Override
    public void onClick(View v) {
        // Dismissal allows state loss, so a close tap after the host has saved its state does not
        // throw.
        switch (v.getId()){
            case R.id.iv_frag_close_c:
                dismissAllowingStateLoss();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        Builder builder = null;
        if (bundle != null) {
            builder = (Builder) bundle.getSerializable("builder");
        }
        // Inflated without a parent, so layout params on the layout's root are not applied.
        View view = inflater.inflate(R.layout.epaysdk_frag_img_msg, null);
        FragmentTitleBar fragmentTitleBar = view.findViewById(R.id.ftb);
        fragmentTitleBar.setCloseListener(this);
        ImageView imageView = view.findViewById(R.id.iv_picmsg_pic);
        TextView textView = view.findViewById(R.id.tv_picmsg_desc);
        // Without arguments the views keep whatever the layout defines, including a visible image.
        if (builder != null) {
            fragmentTitleBar.setTitle(builder.title);
            textView.setText(builder.msg);
            // imageRes starts at -1, so the image is hidden unless topImage was given a positive
            // resource id.
            if (builder.imageRes > 0) {
                imageView.setImageResource(builder.imageRes);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

        return view;
    }

    public static class Builder implements Serializable,TipDialogBuilder {

        private String title;
        private String msg;
        private int imageRes = -1;

        @Override
        public DialogFragment build() {
            ImageMessageFragment frag = new ImageMessageFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("builder", this);
            frag.setArguments(bundle);
            return frag;
        }

        @Override
        public TipDialogBuilder setTitle (String title) {
            this.title = title;
            return this;
        }

        @Override
        public TipDialogBuilder setMsg (String msg) {
            this.msg = msg;
            return this;
        }

        /**
         * The phone-link option has no effect on this dialog; the flag is dropped and the builder
         * returned for chaining.
         */
        @Override
        public TipDialogBuilder setShowPhoneLink(boolean showPhoneLink) {
            //不做处理，直接返回
            return this;
        }

        @Override
        public TipDialogBuilder topImage(int topRes) {
            this.imageRes = topRes;
            return this;
        }
    }
}
