/*
 * Builds a four-row number pad out of plain TextViews and writes each tapped key into an EditText
 * set through bindInput. The constructor lays out rows of three equal-width keys, and the click on
 * every non-empty key runs press, which edits the bound input's Editable at its selection. Until
 * bindInput is called, taps do nothing.
 */
package com.netease.epay.sdk.base.view.gridpwd;

import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The SDK's number pad: 1-9, 0, delete and, for an ID number, X. Keys go into the bound input at its
 * cursor.
 */
public class NumKeyboardLayout extends LinearLayout {
    /**
     * Label of the delete key; press compares the tapped label against it, so changing this text
     * changes which key deletes.
     */
    static final String DELETE = "⌫";
    private EditText input;

    public NumKeyboardLayout(Context context, boolean showX) {
        super(context);
        setOrientation(VERTICAL);
        // With showX false the bottom-left key is an empty label that gets no click listener,
        // which keeps 0 in the middle column.
        String[][] rows = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {showX ? "X" : "", "0", DELETE}};
        for (String[] row : rows) {
            LinearLayout line = new LinearLayout(context);
            for (final String key : row) {
                TextView tv = new TextView(context);
                tv.setText(key);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(0, 24, 0, 24);
                if (!key.isEmpty()) {
                    tv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            press(key);
                        }
                    });
                }
                // Width 0 with weight 1 gives the three keys of a row equal shares of its width.
                line.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void bindInput(EditText input) {
        this.input = input;
    }

    void press(String key) {
        if (input == null) {
            return;
        }
        Editable text = input.getText();
        // The selection getters can return -1 when the input has no cursor; clamping to 0 makes
        // such a press act at the start of the text.
        int start = Math.max(input.getSelectionStart(), 0);
        int end = Math.max(input.getSelectionEnd(), 0);
        if (DELETE.equals(key)) {
            if (start != end) {
                text.delete(Math.min(start, end), Math.max(start, end));
            } else if (start > 0) {
                // A space between groups goes with the digit before it.
                int from = start > 1 && text.charAt(start - 1) == ' ' ? start - 2 : start - 1;
                // Example: in "1234 5" with the cursor at 5, just after the space, this deletes
                // from 3 to 5 and removes "4 ".
                text.delete(from, start);
            }
        } else {
            // Typing over a selection replaces it; min and max let a selection made backwards work
            // the same way.
            text.replace(Math.min(start, end), Math.max(start, end), key);
        }
    }
}
