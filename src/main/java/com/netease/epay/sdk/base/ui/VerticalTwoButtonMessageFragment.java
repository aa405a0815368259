/*
 * Behaves exactly like the two-button message dialog and differs only in the layout it inflates.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base0.R;

public class VerticalTwoButtonMessageFragment extends TwoButtonMessageFragment {

    public static VerticalTwoButtonMessageFragment getInstance(TwoBtnFragCallback callback) {
        return getInstance(false,callback);
    }

    /**
     * Mirrors the parent factory so the returned instance is this subclass; the flag goes under
     * the same key that onCreateView reads.
     */
    public  static VerticalTwoButtonMessageFragment getInstance(boolean showLinkUnderLine,TwoBtnFragCallback callback){
        VerticalTwoButtonMessageFragment instance=new VerticalTwoButtonMessageFragment();
        Bundle bundle=new Bundle();
        bundle.putBoolean(KEY_SHOWLINKUNDERLINE,showLinkUnderLine);
        instance.setArguments(bundle);
        instance.callback=callback;
        return instance;
    }

    @Override
    protected View getInflaterLayout(LayoutInflater inflate) {
        // The layout must contain btn_left and btn_right, which onCreateView uses without a null
        // check.
        return inflate.inflate(R.layout.epaysdk_frag_titlemsg2btn_vertical, null);
    }
}
