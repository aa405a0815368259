/*
 * A RelativeLayout that reports its own exposure to RecordManager. It saves a record each time it
 * becomes visible and refreshes that record when it stops being visible. On detach it refreshes
 * the record if the view was visible, then removes it by page name. One lazily built Record serves
 * all of these calls, and the visible flag holds the state left by the previous visibility change.
 */
package com.netease.gl.glbase.log.page.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import app.exposure.Record;
import app.exposure.RecordManager;
import app.exposure.RecordUtils;

public class LogRelativeLayout extends RelativeLayout {
    private boolean visible = false;
    private Record singlePageInfo;

    public LogRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 页面PAGE信息类
     */
    public Record newPageInfo() {
        return RecordUtils.createRecord();
    }

    /**
     * 获取页面名字
     */
    public String getPageName() {
        return RecordUtils.getObjectKey(this);
    }

    public Record getSinglePageInfo() {
        // The Record is built once per view and then cached, so every save, refresh and removal
        // refers to the same object and the same tag.
        if (singlePageInfo == null) {
            singlePageInfo = newPageInfo();
            singlePageInfo.source = RecordUtils.getClassName(this);
            singlePageInfo.key = RecordUtils.getViewKey(this);
            singlePageInfo.tag = getPageName();
            singlePageInfo.label = "VIEW";
        }
        return singlePageInfo;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (visible) {
            RecordManager.refreshRecord(getSinglePageInfo());
        }
        RecordManager.removeRecord(getPageName());
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            RecordManager.saveRecord(getSinglePageInfo());
        } else {
            if (visible) {
                RecordManager.refreshRecord(getSinglePageInfo());
            }
        }
        // This is updated only after the branch above, so the else branch compares against the
        // state before this change.
        visible = (visibility == View.VISIBLE);
    }
}
