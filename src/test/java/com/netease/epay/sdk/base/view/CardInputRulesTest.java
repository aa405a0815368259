/*
 * Tests the card input widgets without a screen. It covers ContentWithSpaceEditText's static
 * format for each content type and the edit text itself. It also covers a NumKeyboardLayout bound
 * to that input, whose keys are found by label, and EditBindButtonUtil enabling a button from its
 * fields.
 */
package com.netease.epay.sdk.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.view.gridpwd.NumKeyboardLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The card pages' input rules: numbers shown in groups and handed on without spaces, the number
 * pad, and the button that waits for every field.
 */
@RunWith(RobolectricTestRunner.class)
public class CardInputRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void numbersAreGroupedByTheirKind() {
        // Card digits group in fours (19 digits give 4-4-4-4-3), ID numbers as 6-8-4 and phone
        // numbers as 3-4-4.
        assertEquals("6222 0212 3456 7890 123", ContentWithSpaceEditText.format("6222021234567890123", ContentWithSpaceEditText.TYPE_CARD, false));
        assertEquals("110101 19900307 123X", ContentWithSpaceEditText.format("11010119900307123X", ContentWithSpaceEditText.TYPE_ID, false));
        assertEquals("138 0013 8000", ContentWithSpaceEditText.format("13800138000", ContentWithSpaceEditText.TYPE_PHONE, false));
        // a strict input drops what its kind does not take; a loose one keeps a masked number
        assertEquals("6222 0212", ContentWithSpaceEditText.format("6222-02a12", ContentWithSpaceEditText.TYPE_CARD, false));
        assertEquals("138 ***1 234", ContentWithSpaceEditText.format("138***1234", ContentWithSpaceEditText.TYPE_PHONE, true));
    }

    @Test
    public void typedNumbersShowSpacedAndGoOnWithout() {
        ContentWithSpaceEditText input = new ContentWithSpaceEditText(context);
        input.setContentType(ContentWithSpaceEditText.TYPE_CARD);
        // Text set on the field is formatted on entry, while getTextWithoutSpace returns the bare
        // digits to pass on.
        input.setText("62220212345678");
        assertEquals("6222 0212 3456 78", input.getText().toString());
        assertEquals("62220212345678", input.getTextWithoutSpace());
    }

    @Test
    public void theNumberPadTypesAndDeletesAtTheCursor() {
        ContentWithSpaceEditText input = new ContentWithSpaceEditText(context);
        input.setContentType(ContentWithSpaceEditText.TYPE_ID);
        // The pad is a set of rows of key views, and press below finds a key by its label.
        NumKeyboardLayout pad = new NumKeyboardLayout(context, true);
        pad.bindInput(input);
        // After the sixth ID digit the formatter inserts the group space, so seven digits give
        // "110101 1".
        for (char c : "1101011".toCharArray()) {
            press(pad, String.valueOf(c));
        }
        assertEquals("110101 1", input.getText().toString());
        // delete takes the digit and the space before it
        press(pad, "⌫");
        assertEquals("110101", input.getText().toString());
        // The ID pad offers an X key, and typed after the space the X joins the second group.
        press(pad, "X");
        assertEquals("110101 X", input.getText().toString());
    }

    /**
     * Walks each row of the pad and clicks the first key whose text equals the label; if none
     * matches, the test fails.
     */
    private static void press(NumKeyboardLayout pad, String key) {
        for (int row = 0; row < pad.getChildCount(); row++) {
            android.view.ViewGroup line = (android.view.ViewGroup) pad.getChildAt(row);
            for (int i = 0; i < line.getChildCount(); i++) {
                android.widget.TextView tv = (android.widget.TextView) line.getChildAt(i);
                if (key.equals(tv.getText().toString())) {
                    tv.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no key " + key);
    }

    @Test
    public void theButtonWaitsForEveryField() {
        Button next = new Button(context);
        EditText card = new EditText(context);
        EditText phone = new EditText(context);
        EditBindButtonUtil util = new EditBindButtonUtil(null);
        util.addEditText(card);
        util.addEditText(phone);
        util.setButton(next);
        // The button stays disabled while any watched field is empty, turns on once all have text,
        // and turns off again when one is cleared.
        assertFalse(next.isEnabled());
        card.setText("6222");
        assertFalse(next.isEnabled());
        phone.setText("138");
        assertTrue(next.isEnabled());
        phone.setText("");
        assertFalse(next.isEnabled());
        // fields dropped from the form no longer hold the button back
        util.clearEditTexts();
        util.addEditText(card);
        // After clearEditTexts only the card field is watched, and the text it already holds
        // enables the button as soon as it is added.
        assertTrue(next.isEnabled());
    }
}
