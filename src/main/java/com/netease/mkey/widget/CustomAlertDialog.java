package com.netease.mkey.widget;

/**
 * Written from its caller (SyncHelper): an alert put together step by step, with a content line,
 * a line below it and two buttons, on CommonDialog's layout. A button closes the dialog, then runs
 * its listener (none for a null one).
 */
public class CustomAlertDialog extends CommonDialog {

    public interface OnButtonClickListener {
        void onClick();
    }

    public static class Builder {
        private String content;
        private String subContent;
        private String leftText;
        private String rightText;
        private OnButtonClickListener leftListener;
        private OnButtonClickListener rightListener;
        private boolean cancelable = true;

        public void setContent(String content) {
            this.content = content;
        }

        public void setSubContent(String subContent) {
            this.subContent = subContent;
        }

        public void setLeftButton(String text, OnButtonClickListener listener) {
            leftText = text;
            leftListener = listener;
        }

        public void setRightButton(String text, OnButtonClickListener listener) {
            rightText = text;
            rightListener = listener;
        }

        public void setCancelable2(boolean cancelable) {
            this.cancelable = cancelable;
        }

        public CustomAlertDialog build() {
            CustomAlertDialog dialog = new CustomAlertDialog();
            dialog.setArguments(CommonDialog.newInstance(content, subContent, leftText, rightText).getArguments());
            dialog.setCancelable(cancelable);
            dialog.setListener(new ActionListener() {
                @Override
                public void onLeftAction() {
                    if (leftListener != null) {
                        leftListener.onClick();
                    }
                }

                @Override
                public void onRightAction() {
                    if (rightListener != null) {
                        rightListener.onClick();
                    }
                }
            });
            return dialog;
        }
    }
}
