/*
 * Wraps a bank-card form row made of a label, a spaced text field, a tips icon, a "modify" button
 * and a next arrow, configured from XML attributes or an InputItem. Both constructors inflate the
 * layout first through init(), and init(InputItem) then copies the item type, edit flag and tip
 * type into fields that setTip and setModifyMode read later. Two text watchers keep the tips icon
 * and the clear icon in step with the text: one for the tips or card-number path, and one attached
 * by setTipVisible. Every touch is passed to RiskUtils before normal dispatch.
 */
package com.netease.epay.sdk.base.view.bankinput;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.RiskUtils;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.base.view.TipsView;
import com.netease.epay.sdk.controller.ControllerRouter;

public class InputItemLayout extends LinearLayout {

    private TextView tvKey;
    private ContentWithSpaceEditText editText;
    private TipsView ivTips;
    private TextView tvModify;

    private ImageView ivNext;

    /**
     * True only when the item type is 1 (bank card number); setTip attaches the card watcher for
     * this case.
     */
    private boolean isCardNum;
    /**
     * Decides whether setTip re-attaches textWatcher when the tips icon is hidden.
     */
    private boolean canEdit;
    /**
     * Passed to TipsView.setType; a value of 0 also lets setModifyMode show or hide the tips and
     * attach phoneEditWatcher.
     */
    private int tipType;

    private OnInputTextChangeListener onInputTextChangeListener;

    public InputItemLayout(Context context) {
        super(context);
        init();
    }

    public InputItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // XML values only override the InputItem defaults when they are set: an empty string, a
        // colour of 0 or an enabled value of -1 leaves the default in place.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.epaysdk_InputItem, 0, 0);
        String inputKey = typedArray.getString(R.styleable.epaysdk_InputItem_epaysdk_key);
        String inputHint = typedArray.getString(R.styleable.epaysdk_InputItem_epaysdk_hint);
        int inputKeyColor = typedArray.getColor(R.styleable.epaysdk_InputItem_epaysdk_keyColor, 0);
        int inputHintColor = typedArray.getColor(R.styleable.epaysdk_InputItem_epaysdk_hintColor, 0);
        int inputType = typedArray.getInt(R.styleable.epaysdk_InputItem_epaysdk_inputType, 0);
        int canEdit = typedArray.getInt(R.styleable.epaysdk_InputItem_epaysdk_enabled, -1);
        boolean customKeyBoard = typedArray.getBoolean(R.styleable.epaysdk_InputItem_epaysdk_customKeyBoard, false);
        typedArray.recycle();
        InputItem inputItem = new InputItem(inputType, context);
        if (!TextUtils.isEmpty(inputKey)) {
            inputItem.leftKey = inputKey;
        }
        if (!TextUtils.isEmpty(inputHint)) {
            inputItem.hint = inputHint;
        }
        if (inputKeyColor != 0) {
            inputItem.inputColor = inputKeyColor;
        }
        if (inputHintColor != 0) {
            inputItem.hintTextColor = inputHintColor;
        }
        if (canEdit != -1) {
            // The enabled attribute is inverted: 0 means editable, and any other value besides the
            // unset -1 means read-only.
            inputItem.canEdit = canEdit == 0;
        }

        inputItem.customKeyBoard = customKeyBoard;
        // Runs after init() has inflated the views, because init(InputItem) writes straight into
        // them.
        init(inputItem);
    }

    /**
     * Must run before any other setup, since every view field is null until the layout is inflated
     * here.
     */
    private void init() {
        View.inflate(getContext(), R.layout.epaysdk_view_card_item, this);
        tvKey = findViewById(R.id.tvKey);
        editText = findViewById(R.id.etContent);
        ivTips = findViewById(R.id.ivTips);
        ivNext = findViewById(R.id.ivNext);
        tvModify = findViewById(R.id.tvModify);
    }

    public void init(InputItem inputItem) {
        // item type 1: bank card number
        isCardNum = inputItem.itemType == 1;
        // These fields are assigned before setTip runs below, because setTip reads isCardNum,
        // canEdit and tipType.
        canEdit = inputItem.canEdit;
        tipType = inputItem.tipType;
        tvKey.setText(inputItem.leftKey);
        // The field is tagged with its item type so shared code holding only the EditText can tell
        // which row it belongs to.
        editText.setTag(inputItem.itemType);
        editText.setHint(inputItem.hint);
        if (inputItem.hintTextColor != 0) {
            editText.setHintTextColor(inputItem.hintTextColor);
        }
        editText.setFocusable(inputItem.canEdit);
        if (inputItem.inputColor != 0) {
            editText.setTextColor(inputItem.inputColor);
        }
        if (inputItem.listener != null) {
            editText.setClickable(true);
            editText.setOnClickListener(inputItem.listener);
            // Item type 6 gets the click handler but no next arrow.
            if (inputItem.itemType != 6) {
                ivNext.setVisibility(VISIBLE);
            }
        }
        // A max length or input type of 0 means "not set", so the field keeps its current filters
        // or input type.
        if (inputItem.inputMaxLength != 0) {
            InputFilter[] filters = {new InputFilter.LengthFilter(inputItem.inputMaxLength)};
            editText.setFilters(filters);
        }
        if (inputItem.textInputType != 0) {
            editText.setInputType(inputItem.textInputType);
        }
        editText.setContentType(inputItem.contentType);
        //银行卡号且为插件模式时不显示提示
        if (isCardNum && ControllerRouter.supportPluginMode()) {
            setTip(false);
        } else {
            setTip(inputItem.hasTip);
        }
        if (!TextUtils.isEmpty(inputItem.cacheContent)) {
            editText.setText(inputItem.cacheContent);
        }
        if (inputItem.customKeyBoard) {
            editText.addNumKeyBoard();
        }

    }

    /**
     * Reports the touch first and then dispatches it normally, so touch handling for child views
     * is unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        RiskUtils.collectFingerTouch(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s == null) {
                return;
            }
            // Forwards the raw text, including any spaces, with the start and count from
            // onTextChanged.
            if (onInputTextChangeListener != null) {
                onInputTextChangeListener.onInputTextChange(editText, s.toString(), start, count);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // input is in modify mode
            if (tvModify.getVisibility() == View.VISIBLE) {
                return;
            }
            String text = s != null ? s.toString() : "";
            if (text.length() == 0) {
                ivTips.setVisibility(VISIBLE);
                editText.setCompoundDrawables(null, null, null, null);
            } else {
                //输入内容非空时显示清除图标
                ivTips.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(editText.getText())) {
                    editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.epaysdk_icon_cleanup, 0);
                }
            }
        }
    };

    public void bindButton(EditBindButtonUtil bindButtonUtil) {
        bindButtonUtil.addEditText(editText);
    }

    /**
     * Only applied in landscape; in portrait the field keeps its existing IME options.
     */
    public void setImeOptions(int type) {
        if (!UiUtil.isLandScape(getContext())) return;
        editText.setImeOptions(type);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setContent(String content) {
        editText.setText(content);
    }

    /**
     * Returns the text as given by getTextWithoutSpace, not the displayed text.
     */
    public String getContent() {
        return editText.getTextWithoutSpace();
    }

    public void setHint(String hint) {
        if (!TextUtils.isEmpty(hint)) {
            // A width of 0 or less means the field has not been laid out yet, so the full hint is
            // used untrimmed.
            int width = editText.getWidth();
            if (width <= 0) {
                editText.setHint(hint);
            } else {
                // Counts how many 16dp characters fit after a 22dp allowance. At a density of 2, a
                // 300px field gives (300 - 44) / 32 = 8, so a 10-character hint becomes its first
                // 8 characters plus "...".
                int charNum = (width - UiUtil.dp2px(getContext(), 22)) / UiUtil.dp2px(getContext(), 16);
                if (hint.length() <= charNum) {
                    editText.setHint(hint);
                } else {
                    hint = hint.substring(0, charNum) + "...";
                    editText.setHint(hint);
                }
            }
        } else {
            editText.setHint(hint);
        }

    }

    /**
     * Both branches clear the compound drawables, so the clear icon is gone until the next edit.
     */
    public void setModifyMode(boolean modify) {
        if (modify) {
            tvModify.setVisibility(VISIBLE);
            tvModify.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onInputTextChangeListener != null) {
                        onInputTextChangeListener.onModifyClick(editText);
                    }
                }
            });
            ivTips.setVisibility(GONE);
            // setTipVisible also attaches phoneEditWatcher, so the first keystroke after entering
            // modify mode hides the modify button again.
            if (tipType == 0) {
                setTipVisible(false);
            }
            editText.setCompoundDrawables(null, null, null, null);
        } else {
            tvModify.setVisibility(GONE);
            tvModify.setOnClickListener(null);
            if (tipType == 0) {
                setTipVisible(true);
            }
            editText.setCompoundDrawables(null, null, null, null);
        }
    }

    private final TextWatcher phoneEditWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (editText == null || editText.getText() == null) {
                return;
            }
            // Any edit leaves modify mode, which lets textWatcher resume updating the icons.
            if (tvModify.getVisibility() == View.VISIBLE) {
                tvModify.setVisibility(View.GONE);
            }
            if (editText.getText().toString().isEmpty()) {
                ivTips.setVisibility(VISIBLE);
                editText.setCompoundDrawables(null, null, null, null);
            } else {
                // 输入模式下，手机号处显示清除凭证
                ivTips.setVisibility(View.GONE);
                // Unlike textWatcher, this shows the clear icon whenever the text is non-empty,
                // without checking a mode first.
                editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.epaysdk_icon_cleanup, 0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public void setTipVisible(boolean show) {
        if (show) {
            ivTips.setVisibility(View.VISIBLE);
        } else {
            ivTips.setVisibility(View.GONE);

        }
        // Removing before adding keeps at most one registration of this watcher, however often the
        // method is called.
        editText.removeTextChangedListener(phoneEditWatcher);
        editText.addTextChangedListener(phoneEditWatcher);
    }

    public void disEnabledEditText() {
        editText.setEnabled(false);
        editText.setCompoundDrawables(null, null, null, null);
    }

    public void setTip(boolean show) {
        if (show) {
            // When showing, visibility is left to TipsView.setType, and only card-number rows get
            // textWatcher; other rows keep whatever watcher they already had.
            ivTips.setType(tipType);
            if (isCardNum) {
                editText.removeTextChangedListener(textWatcher);
                editText.addTextChangedListener(textWatcher);
            }
        } else {
            ivTips.setVisibility(GONE);
            // When hiding, the watcher is removed and then re-added only for editable rows, so
            // read-only rows stop receiving text callbacks.
            editText.removeTextChangedListener(textWatcher);
            if (canEdit) {
                editText.addTextChangedListener(textWatcher);
            }
        }
    }

    public TipsView getTipsView() {
        return ivTips;
    }

    public void setOnInputTextChangeListener(OnInputTextChangeListener onInputTextChangeListener) {
        this.onInputTextChangeListener = onInputTextChangeListener;
    }

    /**
     * Unlike init(InputItem), this shows the next arrow for a non-null listener whatever the item
     * type is. Passing null undoes all three changes.
     */
    public void setListener(OnClickListener listener) {
        if (listener != null) {
            editText.setClickable(true);
            editText.setOnClickListener(listener);
            ivNext.setVisibility(VISIBLE);
        } else {
            editText.setClickable(false);
            editText.setOnClickListener(null);
            ivNext.setVisibility(View.GONE);
        }
    }

    public void setLooseValidation(boolean disable) {
        editText.setLooseValidation(disable);
    }

    /**
     * Callback for the host screen: it receives the text changes forwarded by textWatcher and the
     * clicks on the modify button.
     */
    public interface OnInputTextChangeListener {
        void onInputTextChange(ContentWithSpaceEditText editText, String text, int start, int count);

        void onModifyClick(ContentWithSpaceEditText editText);
    }
}
