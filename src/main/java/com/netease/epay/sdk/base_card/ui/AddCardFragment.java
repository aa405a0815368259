/*
 * Runs the add-bank-card screen: the user types a card number or a bank name, or scans a card, and
 * then fills in the card type, phone and any extra card fields before submitting. Each keystroke
 * in the card field switches the screen between the bank list and the bind inputs, and triggers a
 * card-bin query once enough digits are typed. The fragment only renders views and forwards user
 * actions; `firstPresenter` handles the queries, validation and submission, then calls back
 * through the `IAddCardView` methods such as `showCardInfo`, `updateAgreementAndButton` and
 * `initBankInputItemView`. Scanning is started by a local broadcast that this fragment also
 * receives, so the receivers registered in `onCreate` must stay paired with the unregistering in
 * `onDestroy`.
 */
package com.netease.epay.sdk.base_card.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.IdentityInfo;
import com.netease.epay.sdk.base.model.PayGateInfo;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.model.SupportCouponInfo;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.ui.CreditCardDatePickDialog;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.ui.VerticalTwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.util.inbar.InnerBarUtils;
import com.netease.epay.sdk.base.view.AgreementTextView;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.base.view.bankinput.InputItem;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.base.view.bankinput.InputLayout;
import com.netease.epay.sdk.base.view.listener.CreditDatePickListener;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.biz.AddCardLogic;
import com.netease.epay.sdk.base_card.biz.AddCardUtils;
import com.netease.epay.sdk.base_card.biz.SyncOwnedCardsHelper;
import com.netease.epay.sdk.base_card.biz.TrackProtocolEventBiz;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportAllBank;
import com.netease.epay.sdk.base_card.presenter.AddCardPresenter;
import com.netease.epay.sdk.base_card.presenter.IAddCardPresenter;
import com.netease.epay.sdk.base_card.ui.view.CardBankListView;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddCardFragment extends FullSdkFragment implements IAddCardView, View.OnClickListener {

    private InputItemLayout inputCardTypeLayout;
    private InputItemLayout inputPhoneLayout;

    protected CardBankListView lvBanks;

    protected Button btnNext;

    /**
     * `presenter` serves the bank-list features (view init, same-identity cards, one-key bank
     * list), while `firstPresenter` handles card input; either may be null, and most call sites
     * check before use.
     */
    protected AddCardPresenter presenter;
    protected IAddCardPresenter firstPresenter;

    private CardBankAdapter adapter;
    private InputLayout inputLayout;

    /**
     * The initializer runs before any view is looked up, so `btnNext` is still null here;
     * `initAddCardView` later binds the real button through `setButton`.
     */
    private EditBindButtonUtil util = new EditBindButtonUtil(btnNext); //edittext绑定按钮的util类

    private ContentWithSpaceEditText cardLayout;
    private TextView tvOrderDiscount;

    private LinearLayout llAgreement;
    private AgreementTextView tvAgreement;

    private TextView tvInputCardHint;
    private View scanView;
    /**
     * Card type text set by `showCardInfo`; while it is null or empty, the next button only shows
     * a toast and nothing is submitted.
     */
    private String cardInfo;
    /**
     * Agreement list saved by `updateAgreementAndButton` and shown by `initBankInputItemView`, so
     * the agreement update must arrive first or the list stays null.
     */
    private ArrayList<SignAgreementInfo> defaultSignAgreementInfos;

    private View inputCardTypeDivider;
    private View inputPhoneDivider;

    /**
     * Set once a scan reports result code 441001; after that `updateScanViewVisible` always hides
     * the scan entries, whatever the OCR setting.
     */
    protected boolean isOcrLimited = false;

    private static final String TAG = "AddCardFragment";

    /**
     * Catches the scan broadcast sent by the in-field scan view and by the outside scan view, and
     * starts the scan route; any other sender of the same action also triggers it.
     */
    BroadcastReceiver bankScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleOcrAction();
        }
    };

    /**
     * Replaces the recommended bank list with banks parsed from the JSON extra; the action is
     * checked again even though the filter already limits it.
     */
    BroadcastReceiver recommendCardsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.netease.epaysdk.addcard.change.recommend.card".equals(intent.getAction())) {
                String json = intent.getStringExtra("epay_bundle_bank_json");
                ArrayList<SupportAllBank> list = LogicUtil.json2Array(json, SupportAllBank.class);
                updateRecommendBanks(list);
            }
        }
    };

    /**
     * Returns the host activity when it implements the provider interface, otherwise null, so
     * callers must handle a missing provider.
     */
    public SyncOwnedCardsHelper.IPresenterProvider getSyncOwnedCardsPresenterProvider(){
        FragmentActivity activity = getActivity();
        if (activity instanceof SyncOwnedCardsHelper.IPresenterProvider) {
            return (SyncOwnedCardsHelper.IPresenterProvider) activity;
        }
        return null;
    }

    private void addCardLayoutListener() {
        cardLayout.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Empty text returns the screen to its search state: the clear icon is removed,
                // the scan entry and hint come back, the bind inputs are hidden and the OCR params
                // are reset to null.
                String text = s.toString();
                if (text.length() == 0) {
                    if (tvOrderDiscount != null) {
                        // Restores the discount text saved by `updateOrderInfo` but leaves the
                        // view hidden, so the text is ready without being shown.
                        if (!TextUtils.isEmpty(BaseData.amountDesc)) {
                            tvOrderDiscount.setVisibility(View.GONE);
                            tvOrderDiscount.setText(BaseData.amountDesc);
                        }
                    }
                    cardLayout.setCompoundDrawables(null, null, null, null);
                    updateScanViewVisible(scanView);
                    tvInputCardHint.setVisibility(View.VISIBLE);

                    showBankCardListView();
                    updateOcrParams(null);
                } else {

                    // Any text shows the clear icon, hides the scan entry and hint, and shows the
                    // next button; the bank list is cleared only when the text, minus spaces, is
                    // all digits, so a bank-name search keeps its list.
                    cardLayout.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.epaysdk_icon_cleanup, 0);
                    scanView.setVisibility(View.GONE);
                    tvInputCardHint.setVisibility(View.GONE);
                    btnNext.setVisibility(View.VISIBLE);

                    if (text.replace(" ", "").matches("\\d+")) {
                        hideBankCardListView();
                    }
                }
            }

            // Both fields persist across keystrokes in this one watcher, so the code can tell a
            // new card length from an edit that keeps the same length.
            private int cardNumInputStart = 0;
            private int cardNumLength = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //文字输入后清除原有discount信息
                if (start == 0 && before == 0 && tvOrderDiscount != null)
                    tvOrderDiscount.setText("");

                if (s == null)
                    return;
                String text = s.toString();
                if (TextUtils.isEmpty(text)) {
                    cardNumInputStart = 0;
                    cardNumLength = 0;
                    return;
                }
                text = text.replace(" ", "");
                //通过正则来判断是否是卡号
                if (text.matches("\\d+")) {
                    //同一张卡相同的时候不再查询
                    if (cardNumLength == text.length())
                        return;
                    cardNumInputStart = start;
                    cardNumLength = text.length();

                    // Typing one digit at a time fires exactly at the 12th digit (length 12); the
                    // 13th digit has a non-zero start and is skipped. Pasting "6222 0000 0000
                    // 0000" into an empty field gives start 0 and length 16, so it queries at
                    // once. Deleting back to 12 digits queries again.
                    if (cardNumLength == 12 || (cardNumInputStart == 0 && cardNumLength >= 12)) {
                        queryCardBin(text);

                        Map<String, String> trackFields = new HashMap<>();
                        trackFields.put("cardNum", String.valueOf(cardNumLength));
                        // Safe because both branches above guarantee at least 12 digits, so the
                        // 12-character prefix always exists.
                        trackFields.put("cardPrefix", text.substring(0, 12));
                        trackData("normalBind", "cardNoInput", "input", trackFields);
                    }


                } else {
                    // A non-digit input counts as a bank-name search and is tracked only when
                    // inserted at the start; later characters of the same word are not tracked.
                    if (start == 0 && before == 0) {
                        //文字输入搜索银行
                        Map<String, String> trackFields = new HashMap<>();
                        trackFields.put("bankName", text);//text不一定是银行名称，还有可能是错误的输入
                        trackData("searchBankBind", "bankNameInput", "input", trackFields);
                    }

                }
            }
        });
        // Switches the card field background between a focused and an unfocused drawable.
        cardLayout.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                v.setBackground(v.getResources().getDrawable(R.drawable.epaysdk_bg_edittext_gray_shape));
            } else {
                v.setBackground(v.getResources().getDrawable(R.drawable.epaysdk_bg_container_gray));
            }
        });
    }

    /**
     * Forwards the digit-only card number to the presenter; with no presenter the query is
     * silently dropped.
     */
    protected void queryCardBin(String cardNum) {
        if (firstPresenter != null) {
            firstPresenter.queryCardBin(cardNum);
        }
    }

    /**
     * Only sends the broadcast; `bankScanReceiver` in this same fragment receives it and calls
     * `handleOcrAction`.
     */
    private void openBankCardScan(View view) {
        Intent intent = new Intent("com.netease.epaysdk.scan.bankcard");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    private void onCardTypeClick(View view) {
        LogicUtil.hideSoftInput(getActivity());
        changeCard();
    }

    private void handleOcrAction() {
        // Routes to the bank-card scan controller with the current user name; a null result is
        // ignored, so the screen stays unchanged if the scan returns nothing.
        ControllerRouter.route("bankcardScan", getActivity(), ControllerJsonBuilder.getBankScanJson(BaseData.userName), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result != null) {
                    handleOcrResult(result);
                }
            }
        });
    }

    /**
     * On success, fills the card number (and card image, or "" when absent) into the list view,
     * whose input in turn drives the text watcher, then passes the scan params to the presenter.
     */
    private void handleOcrResult(ControllerResult result) {
        if (result.isSuccess) {
            String cardNo = result.msg;

            JSONObject otherParams = result.otherParams;
            String cardNoImage = "";
            if (otherParams != null) {
                cardNoImage = otherParams.optString("cardNoImage", "");
            }
            lvBanks.setBankCardNumber(cardNo, cardNoImage);
            updateOcrParams(result.otherParams);
        } else {
            // Code 441001 permanently disables scanning for this fragment instance: both scan
            // entries are hidden, and `isOcrLimited` keeps them hidden on later visibility
            // updates.
            if (TextUtils.equals("441001", result.code)) {
                isOcrLimited = true;
                if (scanView != null) {
                    scanView.setVisibility(View.GONE);
                    View outsideScan = rootView.findViewById(R.id.ll_camera_scan_outside);
                    if (outsideScan != null) {
                        outsideScan.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Clears the bank list data so the digit input is not covered by bank suggestions.
     */
    private void hideBankCardListView() {
        lvBanks.updateListData(null, true);
    }

    /**
     * Despite its name, this hides every bind input, the agreement and the next button, and resets
     * the button label, returning the screen to the plain search state.
     */
    private void showBankCardListView() {
        inputCardTypeLayout.setVisibility(View.GONE);
        inputLayout.setVisibility(View.GONE);
        inputCardTypeDivider.setVisibility(View.GONE);
        inputPhoneDivider.setVisibility(View.GONE);
        inputPhoneLayout.setVisibility(View.GONE);
        llAgreement.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        btnNext.setText("确认");
    }

    /**
     * Must run after `lvBanks` is set up in `initView`, because the watcher added here calls
     * list-view methods as soon as text changes.
     */
    private void initAddCardView() {
        cardLayout = findV(R.id.input_card);
        // IME_ACTION_DONE makes the keyboard show a Done key instead of moving focus to the next
        // field.
        cardLayout.setImeOptions(EditorInfo.IME_ACTION_DONE);
        tvInputCardHint = findV(R.id.tv_input_card_hint);
        tvInputCardHint.setVisibility(View.VISIBLE);
        scanView = findV(R.id.ll_camera_scan);
        scanView.setOnClickListener(this::openBankCardScan);


        addCardLayoutListener();

        llAgreement = findV(R.id.llAgreement);
        tvAgreement = findV(R.id.tvAgreement);

        btnNext = findV(R.id.btn_next);
        // The button starts hidden; it appears when text is entered or when `showCardInfo` /
        // `initBankInputItemView` reveal the inputs.
        btnNext.setText("确认");

        btnNext.setVisibility(View.GONE);
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Checks run in order: card type chosen, then non-empty card number, then length;
                // a number shorter than 13 digits needs an extra confirmation before submission.
                LogicUtil.hideSoftInput(getActivity());
                if (TextUtils.isEmpty(cardInfo)) {
                    ToastUtil.show(getActivity(), "请选择银行卡类型");
                    return;
                }
                final String cardNo = cardLayout.getTextWithoutSpace();
                if (TextUtils.isEmpty(cardNo))
                    return;

                if (cardNo.length() < 13) {
                    // Left button continues with the short number anyway; right button returns
                    // focus to the card field for re-entry. Both choices and the dialog's
                    // appearance are tracked.
                    TwoButtonMessageFragment.ITwoBtnFragCallback callback = new TwoButtonMessageFragment.ITwoBtnFragCallback() {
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
                    };
                    VerticalTwoButtonMessageFragment.getInstance(callback).show(getFragmentManager(), TwoButtonMessageFragment.class.getSimpleName());
                    trackData("cardNoIncompletePop", null, "enter", null);

                } else {
                    nextClick(cardNo);
                }
            }

        });
        // From here the button's enabled state follows the registered edit texts; the list is
        // rebuilt later when the phone and extra inputs appear.
        util.setButton(btnNext);
        util.addEditText(cardLayout);

        inputCardTypeLayout = findV(R.id.input_card_type);
        // Starts in the placeholder color; `showCardInfo` switches to the primary color once a
        // real card type is known.
        inputCardTypeLayout.getEditText().setTextColor(getResources().getColor(R.color.epaysdk_v3_Text_Lowest));
        inputCardTypeDivider = findV(R.id.divider_input_card_type);
        inputPhoneDivider = findV(R.id.divider_input_phone);
        inputPhoneLayout = findV(R.id.input_phone);
        inputLayout = findV(R.id.inputLayout);

    }

    /**
     * Defaults used by `initBankInputItemView` until `updateAgreementAndButton` supplies gate
     * values: no CVV2 field, and a shown validity-period field.
     */
    private boolean isNeedCvv2 = false;
    private boolean showPeriod = true;
    private String creditExpire = null;

    /**
     * Does nothing except `updateViews` for users not yet identified. For identified users it
     * re-registers the card and phone fields with the button util, shows phone, agreement and
     * button, and, when `showExtraInputs` is true, rebuilds the extra input items from the current
     * CVV2 and period flags.
     */
    @Override
    public void initBankInputItemView( boolean showExtraInputs) {
        if (isIdentified()) {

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

            if (showExtraInputs) {
                inputLayout.setVisibility(View.VISIBLE);
                // Clearing first lets repeated calls rebuild the items without duplicating them.
                inputLayout.clear();

                if (isNeedCvv2) {
                    // Item keys 5 and 6 are the ones `InputLayout` uses for these fields; when the
                    // CVV2 item is present it gets the Done action.
                    inputLayout.add(5);
                    inputLayout.getItem(5).setImeOptions(EditorInfo.IME_ACTION_DONE);
                }
                if (showPeriod) {
                    InputItem item = inputLayout.createItem(6);
                    if (item != null) {
                        item.listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The picker returns two strings: `show` is written into item 6
                                // for display, and `upload` is kept in `creditExpire` and passed
                                // to the presenter.
                                CreditCardDatePickDialog.show(getActivity(), new CreditDatePickListener() {
                                    @Override
                                    public void onDateSet(String show, String upload) {
                                        inputLayout.getItem(6).setContent(show);
                                        creditExpire = upload;
                                        updateCreditExpire(creditExpire);
                                    }
                                });
                            }
                        };
                    }
                    inputLayout.add(item);
                }
                // `inflate` builds the views for the added items, and `bindButton` registers their
                // edit texts with the util so they affect the button state.
                inputLayout.inflate();
                inputLayout.bindButton(util);
            }
        }

        updateViews(getView());
    }

    /**
     * Button label for identified users; subclasses can override it.
     */
    protected String getBtnNextText() {
        return "同意协议并继续";
    }


    protected void updateCreditExpire(String creditExpire) {
        if (firstPresenter != null) {
            firstPresenter.updateCreditExpire(creditExpire);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackData(null, null, "enter", null);
        // Both receivers use `LocalBroadcastManager`, so they only hear broadcasts sent inside
        // this app process; `onDestroy` unregisters them.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bankScanReceiver, new IntentFilter("com.netease.epaysdk.scan.bankcard"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(recommendCardsChangedReceiver, new IntentFilter("com.netease.epaysdk.addcard.change.recommend.card"));
    }

    @Override
    protected int epayLogoBg() {
        return 0;
    }

    @Override
    protected void initStatusBarColor() {
        int color = LightDarkSupport.getColor(getContext(), "epaysdk_nav_bg", R.color.epaysdk_v3_BG);
        InnerBarUtils.initStatusBarColor(getActivity(), color);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reapplies the status bar color each time the fragment becomes visible after being
        // hidden.
        if (!hidden) {
            initStatusBarColor();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout params are not applied from a
        // container.
        rootView = inflater.inflate(R.layout.epaysdk_frag_addcard, null);
        initView(rootView);
        return rootView;
    }

    /**
     * Fills the list header with either a fixed guide text or the order amount. It also caches the
     * discount view in `tvOrderDiscount`, which the text watcher and `showDiscount` rely on, so
     * those do nothing until this has run with a header present.
     */
    public void updateOrderInfo(SupportCouponInfo supportCouponInfo) {
        View headerView = getHeaderView();
        if (headerView == null)
            return;

        TextView tvTip = headerView.findViewById(R.id.tv_addcard_top_guide);
        TextView tvTip2 = headerView.findViewById(R.id.tv_addcard_top_guide_tip);
        TextView tvTitle = headerView.findViewById(R.id.tv_paymethod_order_title);
        TextView tvAmount = headerView.findViewById(R.id.tv_paymethod_order_amount);
        tvOrderDiscount = headerView.findViewById(R.id.tv_paymethod_order_discount);
        // When the amount cannot be shown, the guide and tip replace the title and amount, and the
        // discount is hidden.
        if (cannotShowOrderAmount()) {
            tvTip.setText(getTopGuideContent());
            tvTip.setVisibility(View.VISIBLE);
            tvTip2.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.GONE);
            tvAmount.setVisibility(View.GONE);
            tvOrderDiscount.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            AddCardUtils.updateMomeny(tvAmount);
            tvTip.setVisibility(View.GONE);
            tvTip2.setVisibility(View.GONE);
        }

        // A coupon description is saved in `BaseData.amountDesc` so the watcher can restore it
        // when the card field is cleared; the discount view itself stays hidden in both branches.
        if (supportCouponInfo != null && !TextUtils.isEmpty(supportCouponInfo.amountDesc)) {
            BaseData.amountDesc = supportCouponInfo.amountDesc;
            tvOrderDiscount.setVisibility(View.GONE);
            tvOrderDiscount.setText(BaseData.amountDesc);
            tvTip2.setVisibility(View.GONE);
        } else {
            tvOrderDiscount.setVisibility(View.GONE);
        }
    }

    protected boolean cannotShowOrderAmount() {
        return AddCardUtils.cannotShowOrderAmount();
    }

    protected String getTopGuideContent() {
        return "添加银行卡";
    }

    @Override
    protected void back(View v) {
        trackData("topNavigationBar", "back", "click", null);
        super.back(v);
    }

    /**
     * The header belongs to the bank list view, so this returns null until the list has one.
     */
    public View getHeaderView() {
        return lvBanks.getHeaderView();
    }

    /**
     * Sets up the outside scan entry, the bank list and its callbacks, a 30dp footer spacer, and
     * then the card input views; `onCreateView` calls it before `onViewCreated` hands control to
     * the presenter.
     */
    public void initView(View v) {
        View outsideScan = v.findViewById(R.id.ll_camera_scan_outside);
        updateScanViewVisible(outsideScan);
        outsideScan.setOnClickListener(this);

        lvBanks = v.findViewById(R.id.lv_banks);
        adapter = new CardBankAdapter(getContext());
        lvBanks.setAdapter(adapter);
        lvBanks.setOnCardBankListViewChangedListener(new CardBankListView.OnCardBankListViewChangedListener() {
            @Override
            public void jumpToAddBankPage(SupportAllBank supportAllBank, ArrayList<SupportAllBank> allBanks) {
                // A bank pick is acted on only when the full bank list is non-empty; an empty or
                // null list ignores the event.
                if (allBanks != null && !allBanks.isEmpty()) {
                    jumpToBankPage(supportAllBank);

                    trackRecommendCards(allBanks);
                }
            }

            @Override
            public void jumpToRecommendBankList(ArrayList<SupportAllBank> allBanks) {
                if (allBanks != null && !allBanks.isEmpty()) {
                    // The recommended list is passed on as a Gson JSON string.
                    String json = SdkGson.getGson().toJson(allBanks);
                    jumpToRecommendBanks(json);
                    trackRecommendCards(allBanks);
                }
            }

            @Override
            public boolean filter() {
                return bankFilter();
            }

            @Override
            public void setScanViewVisible(View v) {
                updateScanViewVisible(v);
            }

            @Override
            public void showSyncOwnedCardsAuthDialog() {
                // Asks the presenter to load same-identity info, which is used for the owned-cards
                // sync authorization; nothing happens without a presenter.
                if (presenter != null){
                    ((AddCardPresenter) presenter).loadSameIdentityInfo();
                }
            }

        });

        lvBanks.setOverlayView(v);

        View view = new View(getContext());
        view.setMinimumHeight(UiUtil.dp2px(getContext(), 30));
        lvBanks.addFooterView(view);

        initAddCardView();
    }

    /**
     * Filter flag read by the bank list view; false here, and subclasses can override it.
     */
    public boolean bankFilter() {
        return false;
    }

    /**
     * In this class it only clears search focus and records which list the bank came from: the
     * search list when the adapter is filtering, otherwise the no-card list for banks with gate
     * sign; any other pick goes untracked.
     */
    public void jumpToBankPage(SupportAddBank item) {
        lvBanks.clearSearchFocus();

        HashMap<String, String> trackFields = new HashMap<>();
        if (item != null) {
            trackFields.put("recommendInfo", item.bankName);
        }

        if (adapter.isFilter()) {
            trackData("searchBankBind", "searchBankList", "click", trackFields);
        } else if (item != null && item.supportGateSign()) {
            trackData("noCardInputBind", "noCardInputList", "click", trackFields);
        }
    }

    protected void jumpToRecommendBanks(String json) {
    }

    private void onBankItemClick(SupportAddBank item) {
        jumpToBankPage(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null) {
            presenter.initView();
        }
    }

    @Override
    public void showPrefillMobilePhone(String prefillMobilePhone) {
        if (!TextUtils.isEmpty(prefillMobilePhone) && TextUtils.equals(prefillMobilePhone, inputPhoneLayout.getContent())) {
            return;
        }
        inputPhoneDivider.setVisibility(View.VISIBLE);
        inputPhoneLayout.setVisibility(View.VISIBLE);
        inputPhoneLayout.setContent(prefillMobilePhone);
        if (!TextUtils.isEmpty(prefillMobilePhone)) {
            inputPhoneLayout.setModifyMode(true);
            // The listener is set after `setContent`, so filling in the number does not trigger
            // it. The first real insertion (deleteCount 0) or a tap on modify wipes the whole
            // prefilled number once; `showMobilePhone` then turns off the auto-wipe.
            inputPhoneLayout.setOnInputTextChangeListener(new InputItemLayout.OnInputTextChangeListener() {
                boolean showMobilePhone = true;

                void clearInputText() {
                    showMobilePhone = false;
                    inputPhoneLayout.getEditText().setText("");
                    inputPhoneLayout.setModifyMode(false);
                    inputPhoneLayout.getEditText().requestFocus();
                }

                @Override
                public void onInputTextChange(ContentWithSpaceEditText cse, String text, int start, int deleteCount) {
                    if (deleteCount == 0 && showMobilePhone) {
                        clearInputText();
                    }
                }

                @Override
                public void onModifyClick(ContentWithSpaceEditText cse) {

                    clearInputText();
                }
            });

        } else {
            // With no prefilled number, the field's tip is shown instead of modify mode.
            inputPhoneLayout.setTipVisible(true);
        }

        // Resets the button util so it watches only the card number and phone fields.
        util.clearEditTexts();
        util.addEditText(cardLayout);
        util.addEditText(inputPhoneLayout.getEditText());

        inputPhoneLayout.setLooseValidation(true);
    }

    @Override
    public void showInputAllInfo() {
        // Hands the agreement text and button to the protocol tracking task.
        new TrackProtocolEventBiz().execute(
                getActivity(), tvAgreement, btnNext
        );
    }

    @Override
    public String getMobilePhone() {
        return inputPhoneLayout.getContent();
    }

    @Override
    public InputLayout getInputLayout() {
        return inputLayout;
    }

    @Override
    public void showCardInfo(String cardInfo) {
        // Fragment resources need an attached context, so a late presenter callback after detach
        // is logged and dropped instead of throwing.
        if (!isAdded()) {
            LogUtil.w(TAG, "showCardInfo called but fragment not attached, skip");
            return;
        }
        // Storing a non-empty value here is what lets the next button pass its card type check.
        this.cardInfo = cardInfo;
        inputCardTypeLayout.setVisibility(View.VISIBLE);
        inputCardTypeDivider.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(cardInfo)) {
            inputCardTypeLayout.setContent("选择银行和卡类型");
            inputCardTypeLayout.getEditText().setTextColor(getResources().getColor(R.color.epaysdk_v3_Text_Lowest));
        } else {
            inputCardTypeLayout.setContent(cardInfo);
            inputCardTypeLayout.getEditText().setTextColor(getResources().getColor(R.color.epaysdk_v3_Text_Primary));
        }
        inputCardTypeLayout.setListener(v -> onCardTypeClick(v));

        btnNext.setVisibility(View.VISIBLE);

        // Unidentified users get the plain "next" label; identified users keep the label from
        // `getBtnNextText`.
        if (!isIdentified()) {
            btnNext.setText("下一步");
        }
    }

    @Override
    public void updateAgreementAndButton(BankPayGateInfo bankPayGateInfo) {
        if (bankPayGateInfo == null) {
            return;
        }

        this.defaultSignAgreementInfos = bankPayGateInfo.signAgreementInfos;

        PayGateInfo payGateInfo = bankPayGateInfo.payGateInfo;
        if (payGateInfo != null) {
            this.isNeedCvv2 = payGateInfo.isNeedCvv2;
            this.showPeriod = payGateInfo.showPeriod;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters against the activity instance, mirroring the registration in `onCreate`.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bankScanReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(recommendCardsChangedReceiver);

        if (firstPresenter != null) {
            firstPresenter.destory();
        }
    }

    protected void changeCard() {
        if (firstPresenter != null) {
            firstPresenter.changeCard();
        } else {
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    /**
     * Splits the banks into recommended cards and plain banks, records both lists, and names the
     * click after cards when there is at least one.
     */
    private void trackRecommendCards(ArrayList<SupportAllBank> allBanks) {
        ArrayList<SupportAddBank> recommendBanks = new ArrayList<>();
        ArrayList<SupportAddBank> recommendCards = new ArrayList<>();

        for (SupportAddBank bank : allBanks) {
            if (bank.isRecommendCard()) {
                recommendCards.add(bank);
            } else {
                recommendBanks.add(bank);
            }
        }
        Map<String, String> trackFields = new HashMap<>();
        trackFields.put("bindRecommendBankList", AddCardLogic.getRecommendBankData(recommendBanks));
        trackFields.put("bindRecommendCardList", AddCardLogic.getRecommendCardData(recommendCards));

        if (recommendCards.isEmpty()) {
            trackData("recommendBankBind", "recommendBank", "click", trackFields);
        } else {
            trackData("recommendBankBind", "recommendCard", "click", trackFields);
        }
    }

    protected boolean isIdentified() {
        return firstPresenter.isIdentified();
    }

    @Override
    public boolean isInputCardTypeVisible() {
        return inputCardTypeLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * The phone is validated only while its row is visible; an invalid number stops submission,
     * and the validation call is handed the activity as well as the number.
     */
    protected void nextClick(String cardNo) {
        if (inputPhoneLayout != null && inputPhoneLayout.getVisibility() == View.VISIBLE) {
            if (LogicUtil.checkPhoneInvalid(getActivity(), getMobilePhone())) {
                return;
            }
        }

        if (firstPresenter != null) {
            // Disabled before submitting so repeated taps cannot send twice; the presenter
            // re-enables it through `setButtonEnable`.
            btnNext.setEnabled(false);
            firstPresenter.nextClick(cardNo);
        } else {
            ExceptionUtil.uploadSentry("EP1922_P", "AddCardFragment firstPresenter is null");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    @Override
    public void setButtonEnable(boolean enable) {
        btnNext.setEnabled(enable);
    }

    /**
     * For a card being re-signed: with `isMask`, the field shows a fixed mask plus the tail
     * digits, is disabled and greyed, and loses its clear icon. Without it, only the hint asks for
     * the matching tail number.
     */
    @Override
    public void setReSignCard(String cardTailNum, boolean isMask) {
        if (!isAdded()) {
            LogUtil.w(TAG, "setReSignCard called but fragment not attached, skip");
            return;
        }
        if (cardLayout != null) {
            if (isMask) {
                cardLayout.setText("**** **** **** " + cardTailNum);
                cardLayout.setEnabled(false);//reSignCard下无法点击
                cardLayout.setTextColor(getResources().getColor(R.color.epaysdk_v3_Text_Lowest));
                cardLayout.setCompoundDrawables(null, null, null, null);
            } else {
                cardLayout.setHint(getString(R.string.epaysdk_pls_input_tail_cardnum, cardTailNum));
            }
        }
    }

    /**
     * Also registers the item click listener and refreshes the letter index from the adapter, so
     * the index always matches the data just set.
     */
    public void updateBankListView(ArrayList<SupportAllBank> supportAllBanks) {
        adapter.setData(supportAllBanks);
        adapter.setOnItemClickListener(this::onBankItemClick);

        lvBanks.updateArrLetters(adapter.getArrLetters());

        if (presenter != null){
            lvBanks.setShowSameIdentityBankCards(presenter.isShowSameIdentityBankCards());
        }
    }

    public void updateRecommendBanks(ArrayList<SupportAllBank> supportAllBanks) {
        lvBanks.updateRecommendBanks(supportAllBanks);
    }

    @Override
    public void showDiscount(GetDeductionByBankMsg deductionByBankMsg) {
        if (tvOrderDiscount == null) return;
        if (deductionByBankMsg == null) {
            tvOrderDiscount.setText("");
            return;
        }
        if (firstPresenter != null) {
            firstPresenter.showDiscount(tvOrderDiscount, deductionByBankMsg);
        }
    }

    /**
     * For an identified user, the hint includes the masked real name; otherwise the existing hint
     * text is kept.
     */
    public void updateInputCardHint() {
        if (lvBanks != null) {
            lvBanks.updateInputCardHint();
        }

        if (tvInputCardHint == null) {
            return;
        }

        IdentityInfo identityInfo = BaseData.identityInfo;

        if (identityInfo != null && identityInfo.identified) {
            tvInputCardHint.setText(String.format("输入银行名称或%s的银行卡号", identityInfo.trueNameMask));
        }
    }

    @Override
    public void onClick(View v) {
        // Sends the same scan broadcast as the in-field scan view, and additionally tracks the
        // photo click.
        if (v.getId() == R.id.ll_camera_scan_outside) {
            Intent intent = new Intent("com.netease.epaysdk.scan.bankcard");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            trackData("normalBind", "cardPhoto", "click", null);
        }
    }

    /**
     * OCR limiting overrides the OCR setting. Used for both the in-field and outside scan views,
     * each passed in by the caller.
     */
    public void updateScanViewVisible(View scanView) {
        if (isOcrLimited) {
            scanView.setVisibility(View.GONE);
        } else {
            scanView.setVisibility(AddCardUtils.isOcrEnable(getContext()) ? View.VISIBLE : View.GONE);
        }

    }

    public void autoJumpToFirstBankPage(ArrayList<SupportAllBank> allBanks) {
    }

    public void jumpToOneKeyAddCardBankList() {
        // Dereferences `presenter` directly, so it must only be called once a presenter is set.
        presenter.jumpToOneKeyAddCardBankList();
    }

    /**
     * A null params value resets the presenter's OCR state when the card field is cleared.
     */
    private void updateOcrParams(JSONObject params) {
        if (firstPresenter != null) {
            firstPresenter.updateOcrParams(params);
        }
    }

    @Override
    public void trackData(String pageName, String actionName, String opType, Map<String, String> fields) {
        if (fields == null) fields = new HashMap<>();
        fields.put("bizNo", BaseData.getBus().orderId);
        fields.put("isRealName", String.valueOf(BaseData.isRealName()));
        fields.put("epayBizType", CoreData.biz.getBindCardEpayBizType());
        EpayDaTrackUtil.trackEvent("cardBind", "addCard", pageName, actionName, opType, fields);
    }

}
