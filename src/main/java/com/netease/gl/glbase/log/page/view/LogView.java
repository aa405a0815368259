/*
 * A plain View with the same exposure reporting as LogRelativeLayout. Becoming visible saves a
 * record, and leaving visibility or detaching while visible refreshes it. Detaching removes the
 * record by page name. Its cached Record is a public field, so outside code can set it before the
 * first lookup builds one.
 */
package com.netease.gl.glbase.log.page.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import app.exposure.Record;
import app.exposure.RecordManager;
import app.exposure.RecordUtils;

public class LogView extends View {
    public Record singlePageInfo;
    private boolean visible = false;

    public LogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Record newPageInfo() {
        return RecordUtils.createRecord();
    }

    public String getPageName() {
        return RecordUtils.getObjectKey(this);
    }

    public Record getSinglePageInfo() {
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
        // The refresh runs first so the last visible stretch is reported before the record is
        // removed.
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
        // This is set last, so a hide refreshes only when the previous change left the view
        // visible.
        visible = (visibility == View.VISIBLE);
    }

}
