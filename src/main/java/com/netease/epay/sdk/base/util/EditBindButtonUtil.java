/*
 * Keeps a view enabled only while every registered EditText holds text. One shared watcher
 * re-checks all fields after any change. Adding a field or swapping the button re-checks at once.
 */
package com.netease.epay.sdk.base.util;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a button to input fields: the button is enabled only while every field holds text.
 */
public class EditBindButtonUtil {
    private View button;
    private final List<EditText> editTexts = new ArrayList<>();
    /**
     * One instance is shared by every field, so clearEditTexts can detach it from each of them.
     */
    private final SimpleTextWatcher watcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateButton();
        }
    };

    public EditBindButtonUtil(View button) {
        // No check runs here, so the button keeps its current state until a field is added or its
        // text changes.
        this.button = button;
    }

    public void setButton(View button) {
        this.button = button;
        updateButton();
    }

    public void addEditText(EditText editText) {
        // Duplicates are ignored so the watcher is never attached twice to one field.
        if (editText == null || editTexts.contains(editText)) {
            return;
        }
        editTexts.add(editText);
        editText.addTextChangedListener(watcher);
        updateButton();
    }

    public void clearEditTexts() {
        for (EditText editText : editTexts) {
            editText.removeTextChangedListener(watcher);
        }
        // The button is not re-checked after clearing, so it keeps its last enabled state.
        editTexts.clear();
    }

    private void updateButton() {
        if (button == null) {
            return;
        }
        boolean allFilled = true;
        for (EditText editText : editTexts) {
            if (TextUtils.isEmpty(editText.getText())) {
                allFilled = false;
                break;
            }
        }
        // With no fields registered, the loop finds nothing empty and the button is enabled.
        button.setEnabled(allFilled);
    }
}
