/*
 * Runs the add-bank-card page for the flow that adds a card without typing its number: it shows
 * the order amount or a title, the bank card choice, and the agreement list. If the presenter
 * reports the user as unverified, it also asks for name and ID number. The fragment builds the
 * views and passes user actions to CardBankDetailPresenter, which calls back into the public
 * update methods to fill them. For an unverified user, the next button first sends the encrypted
 * name and ID to check_identity_info.htm and only on success hands over to presenter.doneClick.
 * Identity state is shared through static BaseData fields: cached typed input, the URS query
 * result and bizScene.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.Constants;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.model.QueryIdentityInfo;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.model.SupportCouponInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.AES;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.AgreementTextView;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.base.view.gridpwd.NumKeyboardLayout;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.biz.AddCardUtils;
import com.netease.epay.sdk.base_card.biz.TrackProtocolEventBiz;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportBankCard;
import com.netease.epay.sdk.base_card.presenter.CardBankDetailPresenter;
import com.netease.epay.sdk.base_card.ui.view.BankCardChooseLayout;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 添加银行卡：选择卡类型，未实名时进行姓名和身份证号校验
 */
public class CardBankDetailFragment extends SdkFragment implements IFullScreenDialogFragment, View.OnClickListener {

    private View blankFillView;
    private Button btnNext;
    protected CardBankDetailPresenter presenter;
    private TextView bankChangeView;
    private NetLoadImageView bankIconView;
    private TextView bankNameView;
    private TextView tvOrderDiscount;
    private ImageView ivNext;
    private LinearLayout llKeyboard;
    private AgreementTextView tvAgreement;

    private BankCardChooseLayout cardChooseLayout;
    private LinearLayout llRealname;
    private LinearLayout llSubmitLayout;
    private InputItemLayout inputName;
    private InputItemLayout inputIdCard;
    /**
     * btnNext is still null when this initializer runs; initView later passes the real button in
     * through setButton.
     */
    private EditBindButtonUtil util = new EditBindButtonUtil(btnNext);
    /**
     * True while the name and ID fields show the masked identity taken from
     * BaseData.queryIdentityInfo. It decides the bizScene sent on submit and whether clearing a
     * field wipes both fields.
     */
    private boolean showUrsIdentity = false;

    /**
     * Creates the fragment with the serialized supported-bank list stored as its argument.
     */
    public static Fragment getInstance(String bankList) {
        Fragment fragment = new CardBankDetailFragment();
        return setArguments(fragment, bankList);
    }

    private void onBankChangeClick(View view) {
        if (presenter != null) {
            presenter.changeCard();
        }
    }

    /**
     * The single hand-off to presenter.doneClick, used by both the verified path and the
     * identity-check success callback. If the presenter is missing, it reports the error and shows
     * a toast instead of proceeding.
     */
    private void handleDoneClick() {
        if (presenter != null) {
            trackData("cardTypeSelect", "nextButton", "click");
            presenter.doneClick();
        } else {
            ExceptionUtil.uploadSentry("EP1505", "CardBankDetailFragment presenter is null");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    /**
     * 展示订单金额或页面标题
     */
    private void initOrderInfoView(View rootView) {
        TextView tvPageTitle = rootView.findViewById(R.id.tv_page_title);
        TextView tvOrderAmount = rootView.findViewById(R.id.tv_paymethod_order_amount);
        tvOrderDiscount = rootView.findViewById(R.id.tv_paymethod_order_discount);
        // Either the plain title or the order amount is visible, never both; the discount view is
        // only looked up here and filled later by updateDiscountInfo.
        if (cannotShowOrderAmount()) {
            tvPageTitle.setVisibility(View.VISIBLE);
            tvPageTitle.setText("添加银行卡");
            tvOrderAmount.setVisibility(View.GONE);
        } else {
            tvPageTitle.setVisibility(View.GONE);
            AddCardUtils.updateMomeny(tvOrderAmount);
        }
    }

    /**
     * 展示实名界面
     */
    private void initRealNameLayout(View view) {
        cardChooseLayout = view.findViewById(R.id.bankCardChooseLayout);
        llRealname = view.findViewById(R.id.ll_realname);
        llSubmitLayout = view.findViewById(R.id.ll_submit_layout);
        inputName = view.findViewById(R.id.input_name);
        inputIdCard = view.findViewById(R.id.input_idcard);
        bankIconView = view.findViewById(R.id.iv_item_cards_icon);
        bankNameView = view.findViewById(R.id.tv_item_cards_card_name);
        bankChangeView = view.findViewById(R.id.tv_item_cards_card_switch);
        ivNext = view.findViewById(R.id.iv_item_cards_next);
        llKeyboard = view.findViewById(R.id.ll_keyboard);
        blankFillView = view.findViewById(R.id.blank_fill);


        // This relies on initPresenter having run in onCreate, which comes before onCreateView.
        if (!presenter.isIdentified()) {
            // Typed input saved earlier takes priority over the URS query result. With neither,
            // the fields start empty and the keyboard is forced onto the name field.
            if (BaseData.hasCacheIdentify()) {
                // 如果有缓存的实名信息
                AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement));
                updateAgreementInfos(null);
                inputName.setContent(BaseData.cacheInputName);
                inputIdCard.setContent(BaseData.cacheInputCertNo);
            } else if (BaseData.queryIdentityInfo != null) {
                // 使用URS查询到的身份信息
                updateIdentityInfo(BaseData.queryIdentityInfo);
            } else {
                AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement));
                updateAgreementInfos(null);
                forceShowKeyboard(inputName.getEditText());
            }

            //需要实名
            cardChooseLayout.setVisibility(View.GONE);
            llRealname.setVisibility(View.VISIBLE);
            llSubmitLayout.setBackground(getResources().getDrawable(R.drawable.epaysdk_bg_container_white));
            // Clears the util's list and registers only the two identity fields, the same util
            // that holds btnNext.
            util.clearEditTexts();
            util.addEditText(inputName.getEditText());
            inputName.getEditText().addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Matches an insertion at position 0 that replaces nothing, for example the
                    // first character typed into an empty name field. That event is tracked once
                    // per entry start, not on every keystroke.
                    if (start == 0 && before == 0) {
                        // 输入姓名
                        trackData("twoElementsVerify", "nameInput", "input", null);
                    }

                    saveIdentifyToCache();
                }
            });

            util.addEditText(inputIdCard.getEditText());
            inputIdCard.setLooseValidation(true);
            inputIdCard.getEditText().addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // A length of exactly 1 after a change marks the first ID character entered,
                    // so the input event is tracked once per fresh entry.
                    if (s != null && s.length() == 1) {
                        // 输入身份证
                        trackData("twoElementsVerify", "identityNoInput", "input", null);
                    }

                    saveIdentifyToCache();
                }
            });
            inputName.setOnInputTextChangeListener(textChangeListener);
            inputIdCard.setOnInputTextChangeListener(textChangeListener);

            //切换银行卡
            bankChangeView.setOnClickListener((v) -> {
                onBankChangeClick(v);
            });
            ivNext.setOnClickListener((v) -> {
                onNextIconClick(v);
            });
            // 添加键盘
            addSecurityKeyboard();
        } else {
            // A verified user skips identity entry. The card chooser is shown, picks go through
            // changeBankCard, and the submit block loses its white background and side margins.
            cardChooseLayout.setVisibility(View.VISIBLE);
            cardChooseLayout.setOnItemSelectedListener(new BankCardChooseLayout.OnCardSelectListener() {
                @Override
                public void onSelect(SupportBankCard cards) {
                    changeBankCard(cards);
                }
            });
            AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement));
            updateAgreementInfos(presenter.getCurrentSignAgreementInfos());
            llRealname.setVisibility(View.GONE);
            llSubmitLayout.setBackground(null);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) llSubmitLayout.getLayoutParams();
            mlp.rightMargin = 0;
            mlp.leftMargin = 0;
            llSubmitLayout.setLayoutParams(mlp);
        }
    }

    private void onNextIconClick(View v) {
        if (presenter != null) {
            presenter.changeCard();
        }
    }

    private void onCloseClick(View view) {
        trackData("cardTypeSelect", "close", "click");
        onDialogBackPressed();
    }

    /**
     * 缓存用户输入的完整姓名和身份证号
     */
    private void saveIdentifyToCache() {
        // Only a complete-looking pair is cached: a name of at least 2 characters and an ID of
        // exactly 18 characters, neither holding '*'. For example, a 2-character name with an
        // 18-digit ID is saved, but a 17-digit ID or any value containing '*' leaves the previous
        // cache untouched.
        String trueName = inputName.getContent();
        String certNo = inputIdCard.getContent();
        if (!TextUtils.isEmpty(trueName) && !TextUtils.isEmpty(certNo) && !trueName.contains("*")
                && !certNo.contains("*") && trueName.length() >= 2 && certNo.length() == 18) {
            BaseData.cacheInputName = trueName;
            BaseData.cacheInputCertNo = certNo;
        }
    }

    /**
     * Shared by both identity fields. It only acts while URS identity is shown: clearing either
     * field (lengthAfter 0), or tapping modify, drops the whole prefilled identity.
     */
    private InputItemLayout.OnInputTextChangeListener textChangeListener = new InputItemLayout.OnInputTextChangeListener() {
        @Override
        public void onInputTextChange(ContentWithSpaceEditText editText, String content, int start, int lengthAfter) {
            if (lengthAfter == 0 && showUrsIdentity) {
                resetUrsIdentity(editText);
            }
        }

        @Override
        public void onModifyClick(ContentWithSpaceEditText editText) {
            // Modify always moves focus to the name field, whichever field was tapped.
            resetUrsIdentity(inputName.getEditText());
        }

        // Clears both fields and their modify mode, discards the static URS result so later pages
        // do not reuse it, and reverts to the default agreement text and the presenter's agreement
        // list.
        private void resetUrsIdentity(EditText focusView) {
            showUrsIdentity = false;
            BaseData.queryIdentityInfo = null;
            inputName.getEditText().setText("");
            inputName.setModifyMode(false);
            inputIdCard.getEditText().setText("");
            inputIdCard.setModifyMode(false);
            focusView.requestFocus();
            AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement));
            updateAgreementInfos(presenter.getCurrentSignAgreementInfos());
        }
    };

    /**
     * The close view is optional in the layout, so its listener is attached only when it exists.
     */
    public void initView(View rootView) {
        View closeV = rootView.findViewById(R.id.iv_frag_close_c);
        if (closeV != null) {
            closeV.setOnClickListener((view -> {
                onCloseClick(view);
            }));
        }

        btnNext = rootView.findViewById(R.id.btn_next);
        if (btnNext != null) {
            btnNext.setOnClickListener(this);
            btnNext.setText(getBtnNextText());
        }
        // Order matters: btnNext and tvAgreement must be bound before initRealNameLayout, which
        // writes agreements into tvAgreement and registers edit texts against the button.
        util.setButton(btnNext);
        tvAgreement = rootView.findViewById(R.id.tvAgreement);

        initOrderInfoView(rootView);
        initRealNameLayout(rootView);
    }

    /**
     * Subclasses can override this to change the submit button label.
     */
    protected String getBtnNextText() {
        return "同意协议并继续";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            // Records the agreement event before the identity check or submit runs.
            new TrackProtocolEventBiz().execute(getActivity(), tvAgreement, btnNext);
            checkRealNameStatus();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying this fragment also finishes its host activity.
        getActivity().finish();
    }

    @Override
    public boolean onDialogBackPressed() {
        // Any open agreement action sheet is closed first, so it does not outlive the dismissed
        // page. Returning true tells the caller the back press was handled.
        if (tvAgreement != null && tvAgreement.isActionSheetShow()) {
            tvAgreement.disMissSheet();
        }
        dismissAllowingStateLoss();
        if (getActivity() != null) {
            getActivity().finish();
        }
        FrameworkActivityManager.getInstance().popActivity(getActivity());
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gives the presenter a hook on each resume.
        presenter.hostResume();
    }

    public void setButtonEnable(boolean isEnable) {
        btnNext.setEnabled(isEnable);
    }

    /**
     * Shows a message-only alert whose exit callback ends the flow; used for the retcodes in
     * ErrorConstant.alertErrorList.
     */
    public void showErrorAlert(String errCode, String msg) {
        LogicUtil.showFragmentKeepAll(OnlyMessageFragment.getInstance(errCode, msg, Constants.EXIT_CALLBACK),
                "AlertErrorFragment", getActivity());
    }

    /**
     * 埋点
     */
    public void trackData(String name, String click, String event, Map<String, String> attrs) {
        // For an unverified user, events from the card-type page are filed under the two-element
        // verify page. For example, ("cardTypeSelect","nextButton","click") becomes
        // ("twoElementsVerify","nextButton","click").
        if ("cardTypeSelect".equals(name) && !presenter.isIdentified()) {
            name = "twoElementsVerify";
        }

        if (attrs == null) {
            attrs = new HashMap<>();
        }

        // Current card attributes are added only when the presenter has a card. Verification
        // status, bind business type and subclass attributes from appendAttrs are always added,
        // possibly overwriting caller-supplied keys with the same names.
        if (presenter != null && presenter.card != null) {
            attrs.put("bankId", presenter.card.bankId);
            attrs.put("bankName", presenter.card.bankName);
            attrs.put("cardType", presenter.card.cardType);
        }

        attrs.put("isRealName", String.valueOf(BaseData.isRealName()));
        attrs.put("epayBizType", CoreData.biz.getBindCardEpayBizType());
        appendAttrs(attrs);

        EpayDaTrackUtil.trackEvent("cardBind", "noCardInputAddCard", name, click, event, attrs);
    }

    /**
     * Hook for subclasses to add tracking attributes; empty here.
     */
    protected void appendAttrs(Map<String, String> attrs) {

    }

    /**
     * Hook called after default handling of retcode 069124 in the identity check; empty here.
     */
    protected void dealError(NewBaseResponse response) {

    }

    protected boolean cannotShowOrderAmount() {
        return AddCardUtils.cannotShowOrderAmount();
    }

    /**
     * 切换至其他银行卡
     */
    public void changeBankCard(SupportBankCard card) {
        // Updates the presenter's selection first, because the agreement list read on the next
        // line depends on the selected card.
        presenter.setSelectedCard(card);
        updateAgreementInfos(presenter.getCurrentSignAgreementInfos());
        updateDiscountInfo(card);
        trackData("cardTypeSelect", "cardType", "click");
    }

    /**
     * 获取用户当前选中的银行卡
     */
    public SupportBankCard getSelectedCard() {
        // Reads from the card chooser, which is only shown for verified users.
        return cardChooseLayout.getSelectedCard();
    }

    /**
     * 检查实名信息
     */
    protected void checkRealNameInfo() {
        String trueName;
        String certNo;

        // Checks run in order and stop at the first failure with a toast: empty name, then empty
        // ID, then an ID length other than 18. For example, a 15-digit ID shows the correct-ID
        // toast, and no request is sent.
        trueName = inputName.getContent();
        if (TextUtils.isEmpty(trueName)) {
            ToastUtil.show(getActivity(), "请填写本人姓名");
            return;
        }

        certNo = inputIdCard.getContent();
        if (TextUtils.isEmpty(certNo)) {
            ToastUtil.show(getActivity(), "请输入身份证号");
            return;
        }

        if (certNo.length() != 18) {
            ToastUtil.show(getActivity(), "请输入正确的持卡人身份证号");
            return;
        }
        requestCheckIdentityInfo(trueName, certNo);
    }

    /**
     * Returns null for a null fragment; otherwise replaces its arguments with a bundle holding
     * only the bank list.
     */
    public static Fragment setArguments(Fragment fragment, String bankList) {
        if (fragment == null) {
            return null;
        }

        Bundle args = new Bundle();
        args.putString("addcard_support_banks", bankList);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 检查用户实名状态
     * 是否需要实名以及实名是否信息正确
     */
    protected void checkRealNameStatus() {
        // The optimized bind scene is sent only while the masked URS identity is in use; otherwise
        // bizScene is reset to null, so a value from an earlier submit is not carried over.
        BaseData.bizScene = showUrsIdentity ? "BIND_CARD_OPTIMIZED_WITHOUT_IDENTITY" : null;

        // 检查实名信息
        if (!presenter.isIdentified()) {
            checkRealNameInfo();
        } else {
            handleDoneClick();
        }
    }

    /* 输入名字和身份证号之后点击下一步的请求 **/
    protected void requestCheckIdentityInfo(final String trueName, final String certNo) {
        // Name and ID are AES-encrypted with a key derived from the top bus, then Base64-encoded.
        // They are added only when both are non-empty, which checkRealNameInfo guarantees on its
        // call path.
        JSONObject params = new JsonBuilder().build();
        if (!TextUtils.isEmpty(trueName) && !TextUtils.isEmpty(certNo)) {
            String key = DigestUtil.getAesKey(ControllerRouter.getTopBus());
            String encryptName = SdkBase64.encode(AES.encode(trueName, key));
            String encryptCertNo = SdkBase64.encode(AES.encode(certNo, key));
            LogicUtil.jsonPut(params, "trueName", encryptName);
            LogicUtil.jsonPut(params, "certNo", encryptCertNo);
            LogicUtil.jsonPut(params, "cardBindType", "noCardBind");
        }
        HttpClient.startRequest("check_identity_info.htm", params, false, getActivity(), new NetCallback<Object>() {

            @Override
            public void onUnhandledFail(FragmentActivity host, NewBaseResponse response) {
                // Retcode 050023 replaces default failure handling with the dialog offering to add
                // the card by number. 069124 gets the default handling and then the dealError
                // hook.
                if ("050023".equals(response.retcode)) {
                    showSecurityDialog(response.retdesc);
                } else {
                    super.onUnhandledFail(host, response);
                    if ("069124".equals(response.retcode)) {
                        dealError(response);
                    }
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // Alert-list codes are fully handled here by the exit alert (returning true). Any
                // other failure is tracked with its code, message and request id, then left to the
                // default parsing.
                if (ErrorConstant.alertErrorList.contains(response.retcode)) {
                    showErrorAlert(response.retcode, response.retdesc);
                    return true;
                } else {
                    Map<String, String> attrs = new HashMap<>();
                    attrs.put("result", "FAILED");
                    attrs.put("errorSource", "after");
                    attrs.put("errorCode", response.retcode);
                    attrs.put("errorMsg", response.retdesc);
                    attrs.put("frid", clientRequestId);
                    trackData("cardTypeSelect", "nextButton", "callResult", attrs);
                }
                return super.parseFailureBySelf(response);
            }

            @Override
            public void success(FragmentActivity host, Object response) {
                Map<String, String> attrs = new HashMap<>();
                attrs.put("result", "SUCCESS");
                attrs.put("frid", clientRequestId);
                trackData("cardTypeSelect", "nextButton", "callResult", attrs);
                // The verified name and ID go to the presenter before handleDoneClick moves the
                // flow on.
                if (presenter != null) {
                    presenter.initRealNameInfo(certNo, trueName);
                }
                handleDoneClick();

            }
        });
    }

    /**
     * The ID field uses an in-app numeric keyboard instead of the system one. Both views must
     * exist, or nothing is attached.
     */
    private void addSecurityKeyboard() {
        if (llKeyboard == null || inputIdCard == null) {
            return;
        }
        NumKeyboardLayout keyboardLayout = new NumKeyboardLayout(getContext(), true);
        llKeyboard.addView(keyboardLayout);
        ContentWithSpaceEditText editText = (ContentWithSpaceEditText) inputIdCard.getEditText();
        keyboardLayout.bindInput(editText);
        editText.bindCustomKeyBoard();
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the keyboard and its blank filler and hides the system soft
                // input, only if the keyboard was hidden. Losing focus hides both views.
                if (hasFocus) {
                    if (llKeyboard.getVisibility() != View.VISIBLE) {
                        llKeyboard.setVisibility(View.VISIBLE);
                        blankFillView.setVisibility(View.VISIBLE);
                        LogicUtil.hideSoftInput(getActivity());
                    }
                } else {
                    llKeyboard.setVisibility(View.GONE);
                    blankFillView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 更新用户身份信息
     */
    public void updateIdentityInfo(QueryIdentityInfo queryIdentityInfo) {
        // Starts from the presenter's agreement list so the card agreements stay shown in both
        // branches.
        ArrayList<SignAgreementInfo> agreementInfoList = presenter.getCurrentSignAgreementInfos();
        // Prefill only happens when both masked name and masked ID are present; otherwise the
        // fields are left as they are and only the default agreement text is set.
        if (queryIdentityInfo != null && !TextUtils.isEmpty(queryIdentityInfo.maskedTrueName) && !TextUtils.isEmpty(queryIdentityInfo.maskedCertNo)) {
            // 有姓名和身份证
            showUrsIdentity = true;
            trackData("twoElementsVerify", "identityNoFill", "fill", null);
            trackData("twoElementsVerify", "nameFill", "fill", null);

            inputName.setContent(queryIdentityInfo.maskedTrueName);
            inputName.setModifyMode(true);
            inputIdCard.setContent(queryIdentityInfo.maskedCertNo);
            inputIdCard.setModifyMode(true);

            AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement_from_urs));
            if (queryIdentityInfo.agreementInfo != null) {
                // The URS identity agreement is inserted at index 0, so it is listed before the
                // card agreements.
                agreementInfoList.add(0, queryIdentityInfo.agreementInfo);
            }
        } else {
            AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement));
        }

        updateAgreementInfos(agreementInfoList);
    }

    /**
     * 更新展示哪张银行卡
     */
    public void updateShowCard(SupportBankCard data) {
        // Used for the unverified layout: updates the selection, agreements and discount through
        // changeBankCard, then the card header views.
        changeBankCard(data);
        bankIconView.defaultRes(R.drawable.epaysdk_icon_bankdefault).setImageUrl(data.getIconUrl());
        bankNameView.setText(data.bankName + " " + data.getBankTypeName());
        bankChangeView.setText("切换" + data.getChangeCardType());
    }

    /**
     * 展示所选银行卡的优惠信息
     */
    public void updateDiscountInfo(SupportBankCard card) {
        SupportCouponInfo couponInfo = card.couponInfo;
        // The discount line is shown only when the card has a coupon with a non-empty amount
        // description; otherwise it is hidden.
        if (couponInfo != null && !TextUtils.isEmpty(couponInfo.amountDesc)) {
            tvOrderDiscount.setVisibility(View.VISIBLE);
            tvOrderDiscount.setText(card.couponInfo.amountDesc);
        } else {
            tvOrderDiscount.setVisibility(View.GONE);
        }
    }

    /**
     * 更新用户支持银行卡列表
     */
    public void updataCardChooseLayout(SupportAddBank data) {
        // A null result leaves the current views unchanged.
        if (data == null) {
            return;
        }

        if (presenter.isIdentified()) {
            // 真正展示支持银行列表
            cardChooseLayout.update(data);
            // The button is enabled only if the chooser ended up with a selection; it is never
            // disabled here.
            if (getSelectedCard() != null) {
                setButtonEnable(true);
            }
        } else {
            // 展示默认的支持银行卡
            SupportBankCard supportBankCard = data.getDefalutCard();
            if (supportBankCard != null) {
                updateShowCard(supportBankCard);
            }

            // With a single supported card there is nothing to switch to, so both switch controls
            // are hidden.
            if (data.onlyOneCard()) {
                bankChangeView.setVisibility(View.GONE);
                ivNext.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 展示协议列表
     */
    public void updateAgreementInfos(ArrayList<SignAgreementInfo> agreementInfoList) {
        // A null argument means the presenter's current agreement list is used.
        if (agreementInfoList == null) {
            agreementInfoList = presenter.getCurrentSignAgreementInfos();
        }
        tvAgreement.setAgreementList(agreementInfoList);
    }

    /**
     * 身份信息不支持免输卡号添加时的提示弹框
     */
    public void showSecurityDialog(final String errorMsg) {
        LogicUtil.showFragmentKeepAll(TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public String getMsg() {
                // Falls back to a built-in message when the server description is empty.
                return TextUtils.isEmpty(errorMsg) ? "此身份信息暂不支持免输卡号添加，可重新输入持卡人信息，或选择输入卡号添加。" : errorMsg;
            }

            @Override
            public String getLeft() {
                return "重新选择";
            }

            @Override
            public String getRight() {
                return "输入卡号添加";
            }

            @Override
            public void leftClick() {
                // The left button only records the event; it does not call onDialogBackPressed, so
                // this page stays open.
                trackData("changePop","quitButton","click");
            }

            @Override
            public void rightClick() {
                trackData("changePop","changeButton","click");
                // This page is closed before the presenter moves to the card-number add flow.
                onDialogBackPressed();
                if (presenter != null) {
                    presenter.jumpToAddCard1(null);
                }
            }
        }), "SecurityDialogFragment", getActivity());
    }

    public void trackData(String page, String ele, String action) {
        trackData(page, ele, action, null);
    }

    /**
     * Created in onCreate so the presenter exists before onCreateView and the layout setup query
     * it.
     */
    protected void initPresenter() {
        presenter = new CardBankDetailPresenter(this);
        presenter.trackEnterNormalBinBiz("normalBind");
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent and then wrapped in MockDialogFragmentLayout, which is
        // returned as the fragment's view.
        View view = inflater.inflate(R.layout.epaysdk_addcard_detail, null);
        initView(view);
        // Runs after initView, so the view fields the update methods use are already set.
        presenter.initArguments();
        // The enter event has a null page name, so the rename to the verify page in trackData does
        // not apply.
        trackData(null, null, "enter");
        return new MockDialogFragmentLayout(getContext(), view);
    }

}
