// Stand-in for the Tencent OCR SDK (no registry serves it): how its scan screen looks.
package com.tencent.ocr.sdk.common;

public class CustomConfigUi {
    public boolean showTitleBar, showStatusBar, showTipsIcon, removeAlbum, showCustomPermissionDialog;
    public int showTipsTextSize, portraitLayoutResId, backActionIconResId;
    public String showTipsText;

    public void setShowTitleBar(boolean show) {
        showTitleBar = show;
    }

    public void setShowStatusBar(boolean show) {
        showStatusBar = show;
    }

    public void setShowTipsIcon(boolean show) {
        showTipsIcon = show;
    }

    public void setRemoveAlbum(boolean remove) {
        removeAlbum = remove;
    }

    public void setShowTipsTextSize(int size) {
        showTipsTextSize = size;
    }

    public void setShowCustomPermissionDialog(boolean show) {
        showCustomPermissionDialog = show;
    }

    public void setShowTipsText(String text) {
        showTipsText = text;
    }

    public void setPortraitLayoutResId(int resId) {
        portraitLayoutResId = resId;
    }

    public void setBackActionIconResId(int resId) {
        backActionIconResId = resId;
    }
}
