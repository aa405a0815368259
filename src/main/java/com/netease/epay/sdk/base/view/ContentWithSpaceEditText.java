/*
 * Keeps card, ID and phone numbers grouped with spaces while they are typed. A TextWatcher runs
 * the static format on each change, writes the result back and puts the cursor after the same
 * character as before. The type comes from the epaysdk_contentType XML attribute or from
 * setContentType. getTextWithoutSpace gives the number back without spaces. addNumKeyBoard swaps
 * the system keyboard for a NumKeyboardLayout in a PopupWindow that follows focus.
 */
package com.netease.epay.sdk.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.view.gridpwd.NumKeyboardLayout;

/**
 * An input that shows its number in groups split by spaces (bank card 4-4-4-4..., ID number 6-8-4,
 * phone 3-4-4) and hands it on without them.
 */
@SuppressLint("AppCompatCustomView")
public class ContentWithSpaceEditText extends EditText {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_CARD = 1;
    public static final int TYPE_ID = 2;
    public static final int TYPE_PHONE = 3;

    private int contentType = TYPE_NONE;
    private boolean looseValidation;
    /**
     * Set around the write-back, because replacing the text fires this watcher again; without it
     * the watcher would re-enter itself.
     */
    private boolean formatting;
    private PopupWindow keyboardWindow;

    public ContentWithSpaceEditText(Context context) {
        super(context);
        init();
    }

    public ContentWithSpaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.epaysdk_ContentWithSpaceEditText, 0, 0);
        contentType = ta.getInt(R.styleable.epaysdk_ContentWithSpaceEditText_epaysdk_contentType, TYPE_NONE);
        ta.recycle();
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // TYPE_NONE is never reformatted while typing. An unchanged result returns before
                // the write-back, which also ends the second pass.
                if (formatting || contentType == TYPE_NONE) {
                    return;
                }
                String formatted = format(s.toString(), contentType, looseValidation);
                if (formatted.equals(s.toString())) {
                    return;
                }
                // The cursor keeps its place among the characters that are not spaces.
                int cursor = getSelectionEnd();
                // Counts the non-space characters to the left of the cursor, bounded by the text
                // length.
                int kept = 0;
                for (int i = 0; i < cursor && i < s.length(); i++) {
                    if (s.charAt(i) != ' ') kept++;
                }
                formatting = true;
                s.replace(0, s.length(), formatted);
                formatting = false;
                // Walks the new text until that many non-space characters are passed. Example:
                // typing a fifth digit into "1234" gives "12345", cursor 5, kept 5; the walk
                // passes 1234, the space and 5, ending at 6, just after the 5 in "1234 5".
                int pos = 0;
                while (pos < formatted.length() && kept > 0) {
                    if (formatted.charAt(pos) != ' ') kept--;
                    pos++;
                }
                // Clamped to the new length so setSelection never gets an index past the end.
                setSelection(Math.min(pos, length()));
            }
        });
    }

    /**
     * The groups of a content type: a card number goes on in fours.
     */
    static int[] groups(int contentType) {
        switch (contentType) {
            case TYPE_ID:
                return new int[]{6, 8, 4};
            case TYPE_PHONE:
                return new int[]{3, 4, 4};
            default:
                return new int[]{4};
        }
    }

    /**
     * Drops what the type does not take (unless the check is loose: masked numbers keep their '*')
     * and puts a space between the groups.
     */
    public static String format(String text, int contentType, boolean looseValidation) {
        StringBuilder plain = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == ' ') continue;
            // Digits always pass, and ID numbers also keep X or x. Loose validation keeps every
            // non-space character, such as a '*' in a masked number, and TYPE_NONE only drops
            // spaces.
            boolean allowed = Character.isDigit(c) || (contentType == TYPE_ID && (c == 'X' || c == 'x'));
            if (allowed || looseValidation || contentType == TYPE_NONE) {
                plain.append(c);
            }
        }
        if (contentType == TYPE_NONE) {
            return plain.toString();
        }
        int[] groups = groups(contentType);
        StringBuilder out = new StringBuilder();
        int group = 0, inGroup = 0;
        for (int i = 0; i < plain.length(); i++) {
            // Past the last listed group the last size repeats: cards stay in fours, and an ID
            // longer than 18 characters starts a fourth group of 4. Example: phone "13800138000"
            // becomes "138 0013 8000".
            int size = groups[Math.min(group, groups.length - 1)];
            if (inGroup == size) {
                out.append(' ');
                group++;
                inGroup = 0;
            }
            out.append(plain.charAt(i));
            inGroup++;
        }
        return out.toString();
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
        // Writing the current text back fires the watcher, so the text is regrouped at once for
        // the new type.
        setText(getText());
    }

    public void setLooseValidation(boolean looseValidation) {
        // Takes effect on the next edit; the text already shown is not reformatted.
        this.looseValidation = looseValidation;
    }

    public String getTextWithoutSpace() {
        return getText() == null ? "" : getText().toString().replace(" ", "");
    }

    /**
     * Numbers come from the SDK's own number pad instead of the system keyboard.
     */
    public void bindCustomKeyBoard() {
        setShowSoftInputOnFocus(false);
    }

    /**
     * Binds the SDK's number pad and shows it at the bottom of the window while the input has focus.
     */
    public void addNumKeyBoard() {
        bindCustomKeyBoard();
        NumKeyboardLayout keyboard = new NumKeyboardLayout(getContext(), contentType == TYPE_ID);
        keyboard.bindInput(this);
        // The popup spans the full screen width and wraps its height.
        keyboardWindow = new PopupWindow(keyboard, getResources().getDisplayMetrics().widthPixels,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // This replaces any focus listener set earlier.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // showAtLocation needs the view to be attached to a window, so without a window
                // token the popup is only dismissed.
                if (hasFocus && getWindowToken() != null) {
                    keyboardWindow.showAtLocation(ContentWithSpaceEditText.this, Gravity.BOTTOM, 0, 0);
                } else {
                    keyboardWindow.dismiss();
                }
            }
        });
    }
}
