/*
 * Second add-card screen: it collects the mobile phone, the holder's name and ID number, and
 * optionally CVV and card expiry, then acts on the next button. initView must run first, because
 * it finds the views and attaches the real button to the EditBindButtonUtil. initBankInputItemView
 * then rebuilds the input rows, wires tracking watchers and prefills name and ID from the static
 * BaseData cache, from masked identity in BaseData.queryIdentityInfo, or from values typed
 * earlier. Typed name and ID are kept in fields and copied into the shared cache, while
 * showUrsIdentity records the masked-prefill state that decides the agreement list and the
 * bizScene set in doneClick. Several IAddCardView callbacks and hooks are empty or fixed here and
 * are open to overriding.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.CreditCardDatePickDialog;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.AgreementTextView;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.base.view.bankinput.InputItem;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.base.view.bankinput.InputLayout;
import com.netease.epay.sdk.base.view.listener.CreditDatePickListener;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.biz.AddCardUtils;
import com.netease.epay.sdk.base_card.biz.TrackProtocolEventBiz;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddCard2Fragment extends FullSdkFragment implements View.OnClickListener, IAddCardView {

    private static final String TAG = "AddCard2Fragment";
    protected AgreementTextView tvAgreement;

    Button btnNext;
    InputLayout inputLayout;
    public InputItemLayout phoneLayout;

    private LinearLayout llAgreement;

    protected boolean isNeedCvv2 = false;
    protected boolean showPeriod = true;

    /**
     * Created while btnNext is still null; initView later attaches the real button with setButton,
     * so button binding depends on initView having run.
     */
    private EditBindButtonUtil util = new EditBindButtonUtil(btnNext);

    /**
     * Latest raw text of the name and ID fields, kept across rebuilds of the rows and used to
     * refill them when neither the cache nor masked identity applies.
     */
    private String nameContent;
    private String idCardContent;
    /**
     * True while name and ID show masked identity from BaseData.queryIdentityInfo; cleared by
     * resetUrsIdentity and read in doneClick.
     */
    private boolean showUrsIdentity = false;
    protected boolean hasEditName = false;

    /**
     * Default agreements; the masked-identity branch copies this list instead of changing it, so
     * resets can show it again unchanged.
     */
    protected ArrayList<SignAgreementInfo> defaultSignAgreementInfos;
    protected TextView tvTopGuideTip;


    protected TextView tvOrderDiscount;

    /**
     * 填写姓名和身份证号时，缓存sdk层的姓名和证件号
     */
    private void saveIdentifyToCache() {
        // Skips partial input and masked values containing '*', so only fully typed identities
        // reach the shared static cache.
        if (TextUtils.isEmpty(nameContent) || TextUtils.isEmpty(idCardContent) || nameContent.contains("*") || idCardContent.contains("*")) {
            return;
        }
        String certNo = idCardContent.replace(" ", "");
        // Requires a name of at least two characters and an ID of exactly 18 characters once
        // spaces are removed; for example an ID entered with three separating spaces (21
        // characters) passes after stripping to 18, while 17 characters is not cached.
        if (nameContent.length() >= 2 && certNo.length() == 18) {
            BaseData.cacheInputName = nameContent;
            BaseData.cacheInputCertNo = certNo;
        }
    }

    private boolean showUrsIdentify() {
        // Masked identity is usable only if the query result exists and both its masked name and
        // masked ID are non-empty.
        return BaseData.queryIdentityInfo != null && !TextUtils.isEmpty(BaseData.queryIdentityInfo.maskedTrueName) && !TextUtils.isEmpty(BaseData.queryIdentityInfo.maskedCertNo);
    }

    @Override
    public void updateAgreementAndButton(BankPayGateInfo bankPayGateInfo) {
        // do nothing
    }

    @Override
    public void setButtonEnable(boolean enable) {
        // do nothing
    }

    @Override
    public void showPrefillMobilePhone(String prefillMobilePhone) {
        // Fills the number only into an empty field, so a number the user already typed is kept;
        // showPrefillMobile below overwrites instead.
        if (phoneLayout != null && TextUtils.isEmpty(phoneLayout.getContent()))
            phoneLayout.setContent(prefillMobilePhone);
    }

    @Override
    public String getMobilePhone() {
        return phoneLayout.getContent();
    }

    @Override
    public void initBankInputItemView(boolean needChoiceBindMobile) {
        // Clearing the rows and the util's edit list first lets this method run again without
        // duplicating rows or watched fields.
        inputLayout.clear();
        util.clearEditTexts();

        util.addEditText(phoneLayout.getEditText());
        phoneLayout.setLooseValidation(true);

        InputItem nameItem = inputLayout.createItem(4);
        if (!TextUtils.isEmpty(BaseData.userName)) {
            String name = BaseData.userName;
            // Shows only the last character of the known user name behind a star, e.g. a
            // two-character name becomes '*' plus its second character, followed by the full-name
            // prompt.
            nameItem.hint = String.format("*%s（请输入完整姓名）", name.substring(name.length() - 1));
        }
        inputLayout.add(nameItem);
        inputLayout.add(2);

        // Name and ID rows share textChangeListener, which undoes the masked prefill when either
        // field reports a zero count.
        inputLayout.getItem(4).setOnInputTextChangeListener(textChangeListener);
        inputLayout.getItem(2).setOnInputTextChangeListener(textChangeListener);

        inputLayout.getItem(4).getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // start and before both zero means text was inserted at the beginning with nothing
                // replaced, such as the first character in an empty field; that is tracked as the
                // start of input.
                if (start == 0 && before == 0) {
                    trackData("cardInfoInput", "nameInput", "input", null);
                }
                // Each change refreshes the stored name and retries caching, so the cache fills as
                // soon as both fields become valid.
                nameContent = charSequence.toString();
                saveIdentifyToCache();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Marks that the name field has changed at least once; the flag is protected for
                // subclasses.
                hasEditName = true;
            }
        });
        inputLayout.getItem(2).getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (start == 0 && before == 0) {
                    trackData("cardInfoInput", "identityNoInput", "input", null);
                }
                idCardContent = charSequence.toString();
                saveIdentifyToCache();
            }
        });

        // CVV and expiry rows exist only when needChoiceBindMobile is true, and each additionally
        // depends on isNeedCvv2 or showPeriod.
        if (needChoiceBindMobile) {
            if (isNeedCvv2) {
                inputLayout.add(5);
                // IME action Done on the CVV row ends keyboard entry there.
                inputLayout.getItem(5).setImeOptions(EditorInfo.IME_ACTION_DONE);

                inputLayout.getItem(5).getEditText().addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        if (start == 0 && before == 0) {
                            trackData("cardInfoInput", "cvvInput", "input", null);
                        }
                    }
                });

            }
            if (showPeriod) {
                InputItem validDateItem = inputLayout.createItem(6);
                if (validDateItem != null) {
                    // Tapping the expiry row opens the picker; the display text goes into row 6
                    // and the yymm value goes to updateCreditExpire, an empty hook here.
                    validDateItem.listener = v -> {
                        CreditCardDatePickDialog.show(getActivity(), new CreditDatePickListener() {
                            @Override
                            public void onDateSet(String displayedExpireDate, String creditYymmExpire) {
                                inputLayout.getItem(6).setContent(displayedExpireDate);

                                updateCreditExpire(creditYymmExpire);
                            }
                        });
                        trackData("cardInfoInput", "validDateInput", "click", null);
                    };
                }
                inputLayout.add(validDateItem);
            }
        }

        // Runs only after every row has been added, and the button util is bound right after it.
        inputLayout.inflate();

        inputLayout.bindButton(util);

        updateViews(getView());

        llAgreement.setVisibility(View.VISIBLE);

        // Prefill priority: cached typed identity first, then masked identity from the query, then
        // this fragment's own last-typed values.
        if (BaseData.hasCacheIdentify()) {
            AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement));
            tvAgreement.setAgreementList(defaultSignAgreementInfos);
            inputLayout.getItem(4).setContent(BaseData.cacheInputName);
            inputLayout.getItem(2).setContent(BaseData.cacheInputCertNo);
        } else if (showUrsIdentify()) {
            // Masked rows are put into modify mode and the URS-specific agreement text is shown;
            // doneClick later reports this state through bizScene.
            showUrsIdentity = true;
            trackData("cardInfoInput", "nameFill", "fill", null);
            trackData("cardInfoInput", "identityNoFill", "fill", null);
            inputLayout.getItem(4).setContent(BaseData.queryIdentityInfo.maskedTrueName);
            inputLayout.getItem(4).setModifyMode(true);
            inputLayout.getItem(2).setContent(BaseData.queryIdentityInfo.maskedCertNo);
            inputLayout.getItem(2).setModifyMode(true);
            AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement_from_urs));

            // Works on a copy, so prepending the identity agreement at index 0 leaves
            // defaultSignAgreementInfos unchanged for later resets.
            ArrayList<SignAgreementInfo> signAgreementInfos = new ArrayList<>(defaultSignAgreementInfos);
            if (BaseData.queryIdentityInfo != null && BaseData.queryIdentityInfo.agreementInfo != null) {
                SignAgreementInfo signAgreementInfo = BaseData.queryIdentityInfo.agreementInfo;
                signAgreementInfos.add(0, signAgreementInfo);
            }
            tvAgreement.setAgreementList(signAgreementInfos);
        } else {
            AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement));
            tvAgreement.setAgreementList(defaultSignAgreementInfos);

            // Restores text typed before the rows were rebuilt, skipping empty values.
            if (!TextUtils.isEmpty(nameContent)) {
                inputLayout.getItem(4).setContent(nameContent);
            }
            if (!TextUtils.isEmpty(idCardContent)) {
                inputLayout.getItem(2).setContent(idCardContent);
            }
        }
    }

    /**
     * Hook receiving the picked expiry in yymm form; does nothing here.
     */
    protected void updateCreditExpire(String creditYymmExpire) {
    }

    /**
     * Must run before initBankInputItemView, which uses the inputLayout, phoneLayout, llAgreement
     * and tvAgreement found here.
     */
    protected void initView() {
        updateOrderInfo();
        inputLayout = findV(R.id.inputLayout);
        phoneLayout = findV(R.id.input_phone);
        phoneLayout.setTipVisible(true);
        llAgreement = findV(R.id.llAgreement);
        tvAgreement = findV(R.id.tvAgreement);

        btnNext = findV(R.id.btn_next);
        btnNext.setText(getBtnNextText());
        btnNext.setOnClickListener(this);
        // Gives the util the button it could not receive at field initialization.
        util.setButton(btnNext);
    }

    private void updateOrderInfo() {
        TextView tvTopGuide = findV(R.id.tv_addcard_top_guide);
        TextView tvPayMethodOrderText = findV(R.id.tv_paymethod_order_title);
        TextView tvPayMethodOrderAmount = findV(R.id.tv_paymethod_order_amount);
        tvOrderDiscount = findV(R.id.tv_paymethod_order_discount);
        tvTopGuideTip = findV(R.id.tv_addcard_top_guide_tip);
        // With the default result true, the guide text and tip are shown and the order title,
        // amount and discount are hidden; otherwise the order amount is filled and the guide
        // hidden.
        if (cannotShowOrderAmount()) {
            tvTopGuide.setText(getTopGuideContent());
            tvTopGuide.setVisibility(View.VISIBLE);
            tvTopGuideTip.setVisibility(View.VISIBLE);
            tvPayMethodOrderText.setVisibility(View.GONE);
            tvPayMethodOrderAmount.setVisibility(View.GONE);
            tvOrderDiscount.setVisibility(View.GONE);
        } else {
            tvPayMethodOrderText.setVisibility(View.VISIBLE);
            AddCardUtils.updateMomeny(tvPayMethodOrderAmount);
            tvTopGuide.setVisibility(View.GONE);
            tvTopGuideTip.setVisibility(View.GONE);
        }
    }

    // 顶部引导文案
    protected String getTopGuideContent() {
        return "验证银行卡信息";
    }

    protected boolean cannotShowOrderAmount() {
        return true;
    }

    @Override
    protected int epayLogoBg() {
        return 0;
    }

    protected boolean checkPhoneInvalid() {
        // Validity check on the current phone field content, delegated to LogicUtil.
        return LogicUtil.checkPhoneInvalid(getActivity(), getMobilePhone());
    }

    @Override
    public boolean backKeyAction() {
        // Back first closes an open agreement action sheet and consumes the key; only otherwise
        // does the base handling run.
        if (tvAgreement != null && tvAgreement.isActionSheetShow()) {
            tvAgreement.disMissSheet();
            return true;
        } else {
            return super.backKeyAction();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epaysdk_actv_addcard_second, null);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_next) {
            // Protocol tracking runs before doneClick, which subclasses can extend.
            new TrackProtocolEventBiz().execute(getActivity(), tvAgreement, btnNext);
            doneClick();
        }
    }

    protected void doneClick() {
        // bizScene is shared static state: it is set to the optimized scene when masked identity
        // was kept, otherwise reset to null so a value from an earlier attempt does not carry
        // over.
        if (showUrsIdentity) {
            BaseData.bizScene = "BIND_CARD_OPTIMIZED_WITHOUT_IDENTITY";
        } else {
            BaseData.bizScene = null;
        }
        trackData("cardInfoInput", "nextButton", "click", null);

    }

    @Override
    public void showCardInfo(String cardType) {
    }

    @Override
    public void showDiscount(GetDeductionByBankMsg getDeductionByBankMsg) {
    }

    @Override
    public boolean isInputCardTypeVisible() {
        return false;
    }

    @Override
    public void setReSignCard(String checkCvv2Or30day, boolean canNext) {

    }

    @Override
    public void showInputAllInfo() {
    }

    protected String getBtnNextText() {
        return "同意协议并继续";
    }


    @Override
    public InputLayout getInputLayout() {
        return inputLayout;
    }


    private InputItemLayout.OnInputTextChangeListener textChangeListener = new InputItemLayout.OnInputTextChangeListener() {
        @Override
        public void onInputTextChange(ContentWithSpaceEditText edit, String text, int start, int count) {
            // A zero count while masked identity is active drops the masked values and clears both
            // fields.
            if (count == 0) {
                if (showUrsIdentity) {
                    resetUrsIdentity(edit);
                }
            }
        }

        @Override
        public void onModifyClick(ContentWithSpaceEditText edit) {
            // The edit's tag holds its row type; 4 and 2 choose the tracking event, and either way
            // the reset returns focus to the name field.
            int inputType = (int) edit.getTag();
            if (4 == inputType) {
                trackData("cardInfoInput", "nameFillModify", "click", null);
            } else if (2 == inputType) {
                trackData("cardInfoInput", "identityNoFillModify", "click", null);
            }
            resetUrsIdentity(inputLayout.getItem(4).getEditText());
        }

        private void resetUrsIdentity(EditText nameEdit) {
            // The flag is cleared first, so change callbacks raised by clearing the fields below
            // do not reset again; the global query info is dropped so later rebuilds do not
            // prefill it.
            showUrsIdentity = false;
            BaseData.queryIdentityInfo = null;
            inputLayout.getItem(4).getEditText().setText("");
            inputLayout.getItem(4).setModifyMode(false);
            inputLayout.getItem(2).getEditText().setText("");
            inputLayout.getItem(2).setModifyMode(false);
            nameEdit.requestFocus();
            AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement));
            tvAgreement.setAgreementList(defaultSignAgreementInfos);
        }
    };

    public void showPrefillMobile(String prefillMobilePhone) {
        // Unlike showPrefillMobilePhone, this overwrites any existing content.
        if (phoneLayout != null)
            phoneLayout.setContent(prefillMobilePhone);
    }

    /**
     * Operations a presenter for this screen provides, from reading the typed phone to receiving
     * the picked expiry.
     */
    public interface IAddCardSecondPresenter {
        String getInputMobilePhone();

        void initView();

        boolean isCreditCard();

        BankPayGateInfo getBankPayGateInfo();

        void doneClick();

        void updateCreditExpire(String creditYymmExpire);
    }

    @Override
    public void trackData(String page, String otype, String event, Map<String, String> extras) {
        // A caller-supplied map is filled in place and null gets a new map; each event is sent
        // under cardBind and cardInfoInput with order id, real-name flag and bind-card biz type
        // added.
        extras = extras == null ? new HashMap<>() : extras;
        extras.put("bizNo", BaseData.getBus().orderId);
        extras.put("isRealName", String.valueOf(BaseData.isRealName()));
        extras.put("epayBizType", CoreData.biz.getBindCardEpayBizType());
        EpayDaTrackUtil.trackEvent("cardBind", "cardInfoInput", page, otype, event, extras);
    }
}
