/*
 * Adapts the public ITitleTwoBtnFragCallback to the TwoBtnFragCallback type and stores it in the
 * inherited callback field. This lets a caller supply the title, message, button labels and both
 * click handlers through a single object.
 */
package com.netease.epay.sdk.base.ui;

import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;

/**
 * The two-button dialog with a title (TwoButtonMessageFragment, whose layout is
 * epaysdk_frag_titlemsg2btn), for callers that give its texts and clicks through an interface.
 */
public class TitleMsg2BtnFragment extends TwoButtonMessageFragment {

    public interface ITitleTwoBtnFragCallback {
        String getTitle();

        String getMsg();

        String getLeft();

        String getRight();

        void leftClick();

        void rightClick();
    }

    public static TitleMsg2BtnFragment getInstance(final ITitleTwoBtnFragCallback cb) {
        TitleMsg2BtnFragment fragment = new TitleMsg2BtnFragment();
        // Every method forwards to cb at the moment it is called. The texts are therefore read
        // whenever they are asked for, not copied here. A null cb is accepted here but throws
        // NullPointerException on the first forwarded call.
        fragment.callback = new TwoBtnFragCallback() {
            public String getTitle() {
                return cb.getTitle();
            }

            public String getMsg() {
                return cb.getMsg();
            }

            public String getLeft() {
                return cb.getLeft();
            }

            public String getRight() {
                return cb.getRight();
            }

            public void leftClick() {
                cb.leftClick();
            }

            public void rightClick() {
                cb.rightClick();
            }
        };
        return fragment;
    }
}
