/*
 * Runs the card-number entry screen of an add-bank-card flow and acts as the view side of
 * IAddCardView: it takes the number by typing or a camera scan, watches the digit count to decide
 * when to query the card bin, and shows the card type, phone, CVV2, expiry and agreement rows that
 * later callbacks reveal. initView must run first, since it looks up every widget that the
 * listeners and callbacks then use. updateAgreementAndButton stores flags and agreements that
 * initBankInputItemView reads afterwards. EditBindButtonUtil keeps the next button tied to
 * whichever inputs are registered. Every tracking call goes through trackData, which adds order
 * and identity fields.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.IdentityInfo;
import com.netease.epay.sdk.base.model.PayGateInfo;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.CreditCardDatePickDialog;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.ui.VerticalTwoButtonMessageFragment;
import com.netease.epay.sdk.base.ui.WebViewDialogActivity;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.AgreementTextView;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.base.view.RoundCornerImage;
import com.netease.epay.sdk.base.view.bankinput.InputItem;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.base.view.bankinput.InputLayout;
import com.netease.epay.sdk.base.view.listener.CreditDatePickListener;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.biz.AddCardUtils;
import com.netease.epay.sdk.base_card.biz.TrackProtocolEventBiz;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddCard1Fragment extends FullSdkFragment implements IAddCardView, View.OnClickListener {

    private static final String TAG = "AddCard1Fragment";

    protected View rootView;

    private ContentWithSpaceEditText cardLayout;
    protected Button btnNext;

    private LinearLayout llAgreement;
    private AgreementTextView tvAgreement;
    /**
     * btnNext is still null when this field is built, so initAddCardView calls setButton with the
     * inflated button; until then util holds no usable button.
     */
    private EditBindButtonUtil util = new EditBindButtonUtil(btnNext);
    private InputItemLayout inputCardTypeLayout;
    private View inputCardTypeDivider;
    private View inputPhoneDivider;
    private InputItemLayout inputPhoneLayout;

    protected TextView tvOrderDiscount;
    private RoundCornerImage bankOcrImage;

    protected TextView tvAddCardNumGuide;

    /**
     * Holds the extra data from the last successful scan, or null after the card field is emptied;
     * subclasses can read it.
     */
    protected JSONObject ocrObject;
    /**
     * Set only by showCardInfo; onClick refuses to continue while it is empty, so a card type must
     * have been shown or chosen first.
     */
    private String cardInfo;
    private String creditExpire = null;
    /**
     * Both flags come from the pay gate in updateAgreementAndButton and are read when
     * initBankInputItemView builds the CVV2 and expiry rows; the defaults apply if no gate info
     * has arrived.
     */
    private boolean isNeedCvv2 = false;
    private boolean showPeriod = true;

    //记录卡号输入位置和去掉空格后的长度，用于判断何时查询卡bin
    private int cardNumInputStart = 0;
    private int cardNumLength = 0;
    /**
     * Read from the fragment arguments in onCreate and added to the card-number tracking event
     * when present.
     */
    protected String bindFrom;
    /**
     * Kept from the gate info so the agreement text can be filled once the phone and agreement
     * rows are shown.
     */
    private ArrayList<SignAgreementInfo> defaultSignAgreementInfos;
    private InputLayout inputLayout;

    private View scanView;

    private boolean isOcrLimited = false;//true 表示达到ocr调用限制

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracks the enter event before reading arguments, so this event carries no bindFrom
        // value.
        trackData(null, null, "enter", null);
        Bundle extras = getArguments();
        if (extras != null) {
            bindFrom = extras.getString("bindFrom");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        rootView = inflater.inflate(R.layout.epaysdk_frag_addcard1, null);
        return rootView;
    }

    @Override
    protected int epayLogoBg() {
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // cardLayout is assigned only in initAddCardView via initView, so initView must have run
        // before the fragment resumes.
        cardLayout.requestFocus();
        LogicUtil.showSoftInput(cardLayout, true);
    }

    private void addCardLayoutListener() {
        cardLayout.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                //没有输入时，隐藏清除图标
                String text = s != null ? s.toString() : "";
                // An empty field resets the screen: the clear icon goes, the scan entry may come
                // back, the stored scan data is dropped and the scan preview image is hidden.
                if (text.length() == 0) {
                    cardLayout.setCompoundDrawables(null, null, null, null);
                    updateScanViewVisible(scanView);
                    if (tvOrderDiscount != null && !TextUtils.isEmpty(BaseData.amountDesc)) {
                        tvOrderDiscount.setVisibility(View.GONE);
                        tvOrderDiscount.setText(BaseData.amountDesc);
                    }
                    updateOcrParams(null);
                    if (bankOcrImage != null) {
                        bankOcrImage.setVisibility(View.GONE);
                    }
                } else {
                    // Any text shows the clear icon and hides the scan entry, so scanning is
                    // offered only on an empty field.
                    cardLayout.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.epaysdk_icon_cleanup, 0);
                    scanView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An insert at position zero with nothing replaced, such as the first typed digit
                // or a paste into an empty field, clears the discount text.
                if (start == 0 && before == 0) {
                    if (tvOrderDiscount != null) {
                        tvOrderDiscount.setText("");
                    }
                }
                if (s == null) {
                    return;
                }
                String inputString = s.toString();
                if (!TextUtils.isEmpty(inputString)) {
                    // Spaces are only display grouping, so counting is done on the digits alone.
                    String realSting = inputString.replace(" ", "");
                    // Adding or removing a grouping space leaves the digit count unchanged, so
                    // such edits never trigger a new bin query.
                    if (cardNumLength == realSting.length()) {//卡号长度未变化时不处理
                        return;
                    }
                    cardNumInputStart = start;
                    cardNumLength = realSting.length();
                    // Typing 16 digits one by one queries once, at the twelfth digit; the
                    // thirteenth is typed at a later position and does not match. Pasting or
                    // setting 16 digits at position 0 gives length 16 with start 0 and queries at
                    // once. Both branches ensure at least 12 digits, so the prefix substring
                    // cannot go out of range.
                    if (cardNumLength == 12
                            || (cardNumInputStart == 0 && cardNumLength >= 12)) {//从首位输入或者输入到12位时触发
                        queryCardBin(realSting);
                        Map<String, String> params = new HashMap<>();
                        params.put("cardNum", String.valueOf(cardNumLength));
                        params.put("cardPrefix", realSting.substring(0, 12));
                        if (!TextUtils.isEmpty(bindFrom)) {
                            params.put("bindFrom", bindFrom);
                        }
                        trackData("cardInfoInput", "cardNoInput", "input", params);
                    }
                } else {
                    // Resetting the counters lets the next typed number be judged from scratch.
                    cardNumInputStart = 0;
                    cardNumLength = 0;
                }
            }
        });

        // Swaps the background between focused and unfocused styles.
        cardLayout.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                view.setBackground(view.getResources().getDrawable(R.drawable.epaysdk_bg_edittext_gray_shape));
            } else {
                view.setBackground(view.getResources().getDrawable(R.drawable.epaysdk_bg_container_gray));
            }
        });
    }

    private void onScanViewClick(View view) {
        handleOcrAction();
    }

    /**
     * Tapping the panel outside the field closes the keyboard and drops focus, but only when the
     * keyboard is showing.
     */
    private void onAddCardNumPanelClick(View view) {
        if (LogicUtil.isSoftInputActive(getContext())) {
            LogicUtil.hideSoftInput(getActivity());
            cardLayout.clearFocus();
        }
    }

    private void handleOcrAction() {
        // The scan runs as a routed controller; its result comes back asynchronously through
        // handleOcrResult.
        ControllerRouter.route("bankcardScan", getActivity(), ControllerJsonBuilder.getBankScanJson(BaseData.userName), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                handleOcrResult(result);
            }
        });
    }

    private void handleOcrResult(ControllerResult result) {
        if (result != null) {
            if (result.isSuccess) {
                // Setting the text fires the watcher, so a scanned number of 12 or more digits
                // starts a bin query just as a paste would.
                cardLayout.setText(result.msg);
                String imgOcrPath = "";
                JSONObject otherParams = result.otherParams;
                if (otherParams != null) {
                    imgOcrPath = otherParams.optString("cardNoImage", "");
                }
                AddCardUtils.showOcrIamge(bankOcrImage, imgOcrPath);
                // Stored after setText, so the watcher, which clears this data only when the field
                // is empty, does not wipe it.
                updateOcrParams(result.otherParams);
            } else if (TextUtils.equals("441001", result.code)) {//达到次数限制
                isOcrLimited = true;
                if (scanView != null) {
                    scanView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void initAddCardView() {
        cardLayout = findV(R.id.input_card);
        bankOcrImage = findV(R.id.ocr_img);
        bankOcrImage.setRadius(UiUtil.dp2px(getContext(), 2));
        cardLayout.setImeOptions(EditorInfo.IME_ACTION_DONE);
        IdentityInfo identityInfo = BaseData.identityInfo;
        // The hint names the verified account holder's masked name when identity is confirmed,
        // otherwise it uses a generic prompt.
        if (identityInfo != null && identityInfo.identified) {//动态数据，这里进行变更
            cardLayout.setHint(String.format("输入%s的银行卡号", identityInfo.trueNameMask));
        } else {
            cardLayout.setHint("输入您的银行卡号");
        }

        // Accepts digits, asterisks and spaces, so masked numbers and grouped input can be shown
        // in the field.
        cardLayout.setKeyListener(DigitsKeyListener.getInstance("0123456789* "));
        cardLayout.setCompoundDrawables(null, null, null, null);

        scanView = findV(R.id.ll_camera_scan);
        updateScanViewVisible(scanView);
        scanView.setOnClickListener(v -> onScanViewClick(v));

        addCardLayoutListener();

        llAgreement = findV(R.id.llAgreement);
        tvAgreement = findV(R.id.tvAgreement);

        btnNext = findV(R.id.btn_next);
        btnNext.setText("确认");
        btnNext.setOnClickListener(this);
        util.setButton(btnNext);

        // At first only the card field is bound to the button; later calls rebind it with the
        // phone and other fields added.
        util.addEditText(cardLayout);

        inputCardTypeLayout = findV(R.id.input_card_type);
        inputCardTypeDivider = findV(R.id.divider_input_card_type);

        inputPhoneDivider = findV(R.id.divider_input_phone);
        inputPhoneLayout = findV(R.id.input_phone);
        inputLayout = findV(R.id.inputLayout);
    }

    private void onCardTypeClick(View view) {
        LogicUtil.hideSoftInput(getActivity());
        changeCard();
    }

    /**
     * Empty here; subclasses can override it to open their card-type choice.
     */
    protected void changeCard() {
    }

    private void updateOcrParams(JSONObject otherParams) {
        ocrObject = otherParams;
    }

    private void updateOrderInfo() {
        TextView guideView = findV(R.id.tv_addcard_top_guide);
        TextView guideTipView = findV(R.id.tv_addcard_top_guide_tip);
        TextView orderTitleView = findV(R.id.tv_paymethod_order_title);
        TextView orderAmountView = findV(R.id.tv_paymethod_order_amount);

        tvOrderDiscount = findV(R.id.tv_paymethod_order_discount);

        // With no amount to show, the guide title and tip replace the order title, amount and
        // discount.
        if (cannotShowOrderAmount()) {
            guideView.setText(getTopGuideContent());
            guideView.setVisibility(View.VISIBLE);
            guideTipView.setVisibility(View.VISIBLE);

            orderTitleView.setVisibility(View.GONE);
            orderAmountView.setVisibility(View.GONE);
            tvOrderDiscount.setVisibility(View.GONE);
        } else {
            orderTitleView.setVisibility(View.VISIBLE);
            AddCardUtils.updateMomeny(orderAmountView);
            guideView.setVisibility(View.GONE);
            guideTipView.setVisibility(View.GONE);
        }
        // A non-empty amount description is loaded into the discount view and hides the guide tip,
        // but the discount view itself stays hidden in both branches.
        if (!TextUtils.isEmpty(BaseData.amountDesc)) {
            tvOrderDiscount.setVisibility(View.GONE);
            tvOrderDiscount.setText(BaseData.amountDesc);
            guideTipView.setVisibility(View.GONE);
        } else {
            tvOrderDiscount.setVisibility(View.GONE);
        }
    }

    protected String getTopGuideContent() {
        return "添加银行卡";
    }

    protected boolean cannotShowOrderAmount() {
        return AddCardUtils.cannotShowOrderAmount();
    }

    @Override
    protected void back(View view) {
        trackData("topNavigationBar", "back", "click", null);
        LogicUtil.hideSoftInput(getActivity());
        super.back(view);
    }

    @Override
    public boolean backKeyAction() {
        // A back press that is open on the agreement sheet only closes the sheet and is reported
        // as handled.
        if (tvAgreement != null && tvAgreement.isActionSheetShow()) {
            tvAgreement.disMissSheet();
            return true;
        }
        return super.backKeyAction();
    }

    /**
     * Must run before the other view methods, since it assigns the widgets they use.
     */
    public void initView() {
        tvAddCardNumGuide = findV(R.id.tv_addcardnum_guide);
        tvAddCardNumGuide.setText("输入卡号添加");
        findV(R.id.tv_query_card_num).setOnClickListener(this);
        initAddCardView();
        updateOrderInfo();

        findV(R.id.fl_addcardnum_panel).setOnClickListener(v -> onAddCardNumPanelClick(v));
    }

    @Override
    public boolean isInputCardTypeVisible() {
        return inputCardTypeLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            LogicUtil.hideSoftInput(getActivity());
            // The card type check comes before the number check, so an empty card type shows its
            // toast even when the number is also empty.
            if (TextUtils.isEmpty(cardInfo)) {
                ToastUtil.show(getActivity(), "请选择银行卡类型");
                return;
            }
            String cardNo = cardLayout.getTextWithoutSpace();
            if (TextUtils.isEmpty(cardNo)) {
                return;
            }
            // The phone is validated only when its row is visible; checkPhoneInvalid returning
            // true stops the click.
            if (inputPhoneLayout != null && inputPhoneLayout.getVisibility() == View.VISIBLE) {
                if (LogicUtil.checkPhoneInvalid(getActivity(), getMobilePhone())) {
                    return;
                }
            }
            // With fewer than 13 digits, for example a 12-digit entry, the user is asked to
            // confirm. The left button proceeds with the same number and the right button returns
            // focus for re-entry.
            if (cardNo.length() < 13) {
                VerticalTwoButtonMessageFragment
                        .getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                            @Override
                            public String getMsg() {
                                return getString(R.string.epaysdk_addcard_num_uncompleted_tip);
                            }

                            @Override
                            public String getLeft() {
                                return getString(R.string.epaysdk_addcard_num_uncompleted_ok);
                            }

                            @Override
                            public String getRight() {
                                return getString(R.string.epaysdk_addcard_num_uncompleted_repeat);
                            }

                            @Override
                            public void leftClick() {
                                nextClick(cardNo);
                                trackData("cardNoIncompletePop", "continueBind", "click", null);
                            }

                            @Override
                            public void rightClick() {
                                cardLayout.requestFocus();
                                trackData("cardNoIncompletePop", "renewInput", "click", null);
                            }
                        })
                        .show(getFragmentManager(), TwoButtonMessageFragment.class.getSimpleName());
                trackData("cardNoIncompletePop", null, "enter", null);
                return;
            }
            nextClick(cardNo);
        } else if (v.getId() == R.id.tv_query_card_num) {
            if (!TextUtils.isEmpty(BaseData.queryCardGuideUrl)) {
                WebViewDialogActivity.startActivity(getActivity(), BaseData.queryCardGuideUrl);
            }
            trackData("normalBind", "cardNoSelect", "click", null);
        }
    }

    /**
     * Empty here; subclasses can override it to take the confirmed card number onward.
     */
    protected void nextClick(String cardNo) {
    }

    @Override
    public String getMobilePhone() {
        return inputPhoneLayout.getContent();
    }

    @Override
    public void initBankInputItemView(boolean identified) {
        // The detail rows are built only when a subclass reports the user as identified or
        // re-signing the same identity; otherwise only updateViews runs.
        if (isIdentified() || isSameIdentityResignCard()) {
            // The button is rebound so it depends on both the card number and the phone.
            util.clearEditTexts();
            util.addEditText(cardLayout);
            util.addEditText(inputPhoneLayout.getEditText());


            inputPhoneDivider.setVisibility(View.VISIBLE);
            inputPhoneLayout.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
            btnNext.setText(getBtnNextText());

            llAgreement.setVisibility(View.VISIBLE);
            AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement));

            tvAgreement.setAgreementList(defaultSignAgreementInfos);

            // The rows are cleared first so repeated calls do not stack duplicate CVV2 or expiry
            // items.
            if (identified) {
                inputLayout.setVisibility(View.VISIBLE);
                inputLayout.clear();//清空已有所有
                if (isNeedCvv2) {//需要cvv2
                    inputLayout.add(5);
                    inputLayout.getItem(5).setImeOptions(EditorInfo.IME_ACTION_DONE);
                }
                if (showPeriod) {//需要有效期
                    // The expiry row opens a date picker; the picked text fills the row and the
                    // expiry value is kept and passed to updateCreditExpire.
                    InputItem inputItem = inputLayout.createItem(6);
                    if (inputItem != null) {
                        inputItem.listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CreditCardDatePickDialog.show(getActivity(), new CreditDatePickListener() {
                                    @Override
                                    public void onDateSet(String text, String creditExpire) {
                                        inputLayout.getItem(6).setContent(text);
                                        AddCard1Fragment.this.creditExpire = creditExpire;
                                        updateCreditExpire(AddCard1Fragment.this.creditExpire);
                                    }
                                });
                            }
                        };
                    }
                    inputLayout.add(inputItem);
                }
                inputLayout.inflate();
                // Binding after inflate lets the button also depend on the newly created rows.
                inputLayout.bindButton(util);
            }
        }
        updateViews(getView());
    }

    /**
     * Empty here; subclasses can override it to receive the picked expiry value.
     */
    protected void updateCreditExpire(String creditExpireCache) {
    }

    protected String getBtnNextText() {
        return "同意协议并继续";
    }

    protected boolean isSameIdentityResignCard() {
        return false;
    }

    @Override
    public void showInputAllInfo() {
        new TrackProtocolEventBiz().execute(getActivity(), tvAgreement, btnNext);
    }

    protected boolean isIdentified() {
        return false;
    }

    @Override
    public void showPrefillMobilePhone(String mobilePhone) {
        // A non-empty phone equal to the current content is a repeat, so nothing is redone.
        if (!TextUtils.isEmpty(mobilePhone)) {
            if (TextUtils.equals(mobilePhone, inputPhoneLayout.getContent())) {
                return;
            }
        }
        inputPhoneDivider.setVisibility(View.VISIBLE);
        inputPhoneLayout.setVisibility(View.VISIBLE);
        inputPhoneLayout.setContent(mobilePhone);
        if (!TextUtils.isEmpty(mobilePhone)) {
            inputPhoneLayout.setModifyMode(true);
            // A prefilled phone is shown in modify mode. The first deletion, where no characters
            // are inserted, or a tap on modify clears the field once and leaves modify mode; the
            // flag stops later deletions from clearing again.
            inputPhoneLayout.setOnInputTextChangeListener(new InputItemLayout.OnInputTextChangeListener() {
                boolean showMobilePhone = true;

                @Override
                public void onInputTextChange(ContentWithSpaceEditText editText, String content, int start, int count) {
                    if (count == 0) {//删除操作，退出预设手机号修改模式
                        if (showMobilePhone) {
                            clearInputText();
                        }
                    }
                }

                @Override
                public void onModifyClick(ContentWithSpaceEditText editText) {
                    clearInputText();
                }

                void clearInputText() {
                    showMobilePhone = false;
                    inputPhoneLayout.getEditText().setText("");
                    inputPhoneLayout.setModifyMode(false);
                    inputPhoneLayout.getEditText().requestFocus();
                }
            });
        }

        // Rebinds the button to the card and phone fields, so both are needed to enable it.
        util.clearEditTexts();
        util.addEditText(cardLayout);
        util.addEditText(inputPhoneLayout.getEditText());
    }

    @Override
    public void setButtonEnable(boolean enable) {
        btnNext.setEnabled(enable);
    }

    /**
     * Empty here; subclasses can override it to run the lookup on the digits-only number, which
     * has at least 12 digits.
     */
    protected void queryCardBin(String cardNo) {
    }

    @Override
    public void showCardInfo(String cardInfo) {
        // The result can arrive after the fragment has detached; without this check the resource
        // and view calls below could fail.
        if (!isAdded()) {
            LogUtil.w(TAG, "showCardInfo called but fragment not attached, skip");
            return;
        }
        this.cardInfo = cardInfo;
        inputCardTypeLayout.setVisibility(View.VISIBLE);
        inputCardTypeDivider.setVisibility(View.VISIBLE);
        // An empty card info shows a placeholder in a low-emphasis color, and onClick will still
        // refuse to continue.
        if (TextUtils.isEmpty(cardInfo)) {
            inputCardTypeLayout.setContent("选择银行和卡类型");
            inputCardTypeLayout.getEditText().setTextColor(getResources().getColor(R.color.epaysdk_v3_Text_Lowest));
        } else {
            inputCardTypeLayout.setContent(cardInfo);
            inputCardTypeLayout.getEditText().setTextColor(getResources().getColor(R.color.epaysdk_v3_Text_Primary));
        }
        inputCardTypeLayout.setListener(v -> onCardTypeClick(v));
        // Users not reported as identified see a next label instead of the agreement label.
        if (!isIdentified()) {
            btnNext.setText("下一步");
        }
    }


    @Override
    public void setReSignCard(String last4Number, boolean isMask) {
        if (!isAdded()) {
            LogUtil.w(TAG, "setReSignCard called but fragment not attached, skip");
            return;
        }
        findV(R.id.rl_addcardnum_guide).setVisibility(View.GONE);
        if (cardLayout != null) {
            // A masked re-sign shows only the last four digits and locks the field. Otherwise the
            // field stays editable and the hint names the expected tail digits.
            if (isMask) {
                cardLayout.setText("**** **** **** " + last4Number);
                cardLayout.setEnabled(false);
                cardLayout.setTextColor(getResources().getColor(R.color.epaysdk_v3_Text_Lowest));
                cardLayout.setCompoundDrawables(null, null, null, null);
                cardLayout.setBackgroundResource(R.drawable.epaysdk_bg_container_gray);
            } else {
                String hint = getString(R.string.epaysdk_pls_input_tail_cardnum, last4Number);
                cardLayout.setHint(hint);
            }
        }
    }

    @Override
    public InputLayout getInputLayout() {
        return inputLayout;
    }

    /**
     * The scan limit overrides the platform check, so once reached the entry stays hidden even
     * when scanning is available.
     */
    public void updateScanViewVisible(View scanView) {
        if (isOcrLimited) {
            scanView.setVisibility(View.GONE);
        } else {
            scanView.setVisibility(AddCardUtils.isOcrEnable(getContext()) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateAgreementAndButton(BankPayGateInfo gateInfo) {
        if (gateInfo == null) {
            return;
        }
        // Only stores state; the rows and agreement text change when initBankInputItemView runs
        // afterwards.
        defaultSignAgreementInfos = gateInfo.signAgreementInfos;
        PayGateInfo payGateInfo = gateInfo.payGateInfo;
        if (payGateInfo != null) {
            isNeedCvv2 = payGateInfo.isNeedCvv2;
            showPeriod = payGateInfo.showPeriod;
        }
    }

    @Override
    public void trackData(String element, String name, String action, Map<String, String> values) {
        // A map passed in by the caller is filled in place, so it gains the common fields as well.
        if (values == null) {
            values = new HashMap<>();
        }
        values.put("bizNo", BaseData.getBus().orderId);
        values.put("isRealName", String.valueOf(BaseData.isRealName()));
        // Depends on CoreData.biz and BaseData.getBus() being set before any event is tracked,
        // including the enter event sent from onCreate.
        values.put("epayBizType", CoreData.biz.getBindCardEpayBizType());
        EpayDaTrackUtil.trackEvent("cardBind", "cardInfoInput", element, name, action, values);
    }

    @Override
    public void showDiscount(GetDeductionByBankMsg msg){

    }
}
