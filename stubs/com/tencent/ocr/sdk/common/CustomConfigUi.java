// Stand-in for the Tencent OCR SDK (no registry serves it): how its scan screen looks.
package com.tencent.ocr.sdk.common;

public class CustomConfigUi {
    public boolean showTitleBar, showStatusBar, showTipsIcon, removeAlbum, showCustomPermissionDialog;
    public int showTipsTextSize, backActionIconResId = -2;
    public String showTipsText;
    // -2: not set
    public int portraitLayoutResId = -2, landscapeLayoutResId = -2, cardFrameColor = -2, cardFrameDefaultColor = -2,
            successRemindTextColor = -2, warnErrorTextColor = -2, remindDialogCommonStyle = -2,
            remindDialogCommonBgColor = -2, remindDialogTextColor = -2, remindDialogTextSize = -2,
            remindDialogCancelColor = -2, remindDialogConfirmColor = -2;
    public int takePicturesResId = -2, imageSelectResId = -2, lightImageOnResId = -2, lightImageOffResId = -2,
            showTipsTextColor = -2, statusBarColor = -2;
    public boolean landscape, remindDialogShowTitle = true, remindDialogChangeModeTextOnLeft, removeFlash, showTips = true,
            showTipsBackground, showSwitchToManualToast, onIdCardMode;
    public String remindDialogText, remindDialogConfirmText, remindDialogCancelText, customPermissionDialogTitle,
            customPermissionDialogDetail, noCardTips;
    public float bestImgConfirmDialogWidthPercent = 0.9f;

    public boolean isShowCustomPermissionDialog() {
        return showCustomPermissionDialog;
    }

    public String getCustomPermissionDialogTitle() {
        return customPermissionDialogTitle;
    }

    public String getCustomPermissionDialogDetail() {
        return customPermissionDialogDetail;
    }

    public float getBestImgConfirmDialogWidthPercent() {
        return bestImgConfirmDialogWidthPercent;
    }

    public boolean isRemoveAlbum() {
        return removeAlbum;
    }

    public boolean isRemoveFlash() {
        return removeFlash;
    }

    public boolean isShowTips() {
        return showTips;
    }

    public String getShowTipsText() {
        return showTipsText;
    }

    public boolean isShowTipsBackground() {
        return showTipsBackground;
    }

    public boolean isShowTipsIcon() {
        return showTipsIcon;
    }

    public int getShowTipsTextColor() {
        return showTipsTextColor;
    }

    public int getShowTipsTextSize() {
        return showTipsTextSize;
    }

    public int getTakePicturesResId() {
        return takePicturesResId;
    }

    public int getImageSelectResId() {
        return imageSelectResId;
    }

    public int getBackActionIconResId() {
        return backActionIconResId;
    }

    public int getLightImageOnResId() {
        return lightImageOnResId;
    }

    public int getLightImageOffResId() {
        return lightImageOffResId;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public String getNoCardTips() {
        return noCardTips;
    }

    public boolean isShowSwitchToManualToast() {
        return showSwitchToManualToast;
    }

    public boolean isOnIdCardMode() {
        return onIdCardMode;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public int getPortraitLayoutResId() {
        return portraitLayoutResId;
    }

    public int getLandscapeLayoutResId() {
        return landscapeLayoutResId;
    }

    public void setLandscapeLayoutResId(int resId) {
        landscapeLayoutResId = resId;
    }

    public int getCardFrameColor() {
        return cardFrameColor;
    }

    public void setCardFrameColor(int color) {
        cardFrameColor = color;
    }

    public int getCardFrameDefaultColor() {
        return cardFrameDefaultColor;
    }

    public void setCardFrameDefaultColor(int color) {
        cardFrameDefaultColor = color;
    }

    public int getSuccessRemindTextColor() {
        return successRemindTextColor;
    }

    public void setSuccessRemindTextColor(int color) {
        successRemindTextColor = color;
    }

    public int getWarnErrorTextColor() {
        return warnErrorTextColor;
    }

    public void setWarnErrorTextColor(int color) {
        warnErrorTextColor = color;
    }

    public int getRemindDialogCommonStyle() {
        return remindDialogCommonStyle;
    }

    public int getRemindDialogCommonBgColor() {
        return remindDialogCommonBgColor;
    }

    public String getRemindDialogText() {
        return remindDialogText;
    }

    public int getRemindDialogTextColor() {
        return remindDialogTextColor;
    }

    public int getRemindDialogTextSize() {
        return remindDialogTextSize;
    }

    public boolean isRemindDialogShowTitle() {
        return remindDialogShowTitle;
    }

    public int getRemindDialogCancelColor() {
        return remindDialogCancelColor;
    }

    public int getRemindDialogConfirmColor() {
        return remindDialogConfirmColor;
    }

    public boolean isRemindDialogChangeModeTextOnLeft() {
        return remindDialogChangeModeTextOnLeft;
    }

    public String getRemindDialogConfirmText() {
        return remindDialogConfirmText;
    }

    public String getRemindDialogCancelText() {
        return remindDialogCancelText;
    }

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
