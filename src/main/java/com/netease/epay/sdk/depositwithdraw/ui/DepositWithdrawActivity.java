/*
 * Runs the deposit or withdraw entry screen, where the user types an amount and picks a bank card.
 * CoreData.biz.type() chooses the presenter: 2 builds a DepositActvPresenter and any other value a
 * WithdrawActvPresenter. The activity owns the views and hands each user action to the presenter
 * through IWalletActvPresenter, while its public methods (initView, initViewWithCard, initSheet,
 * showWithDrawHandFee, clearInput, dismissActionSheet) let other code fill or change the screen.
 * The selected card is shared through the static DepositWithdrawController.lastCheckIndex, where
 * -1 means no usable card, and the withdrawable amount through DWData. The Next button is enabled
 * only while the amount is non-empty and Card.hasUsableCards() is true; this is checked on create,
 * on each new intent and on every text change.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.base.view.actionsheet.CustomActionSheet;
import com.netease.epay.sdk.biz.GetDemoteCfgBiz;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.model.DWData;
import com.netease.epay.sdk.depositwithdraw.presenter.DepositActvPresenter;
import com.netease.epay.sdk.depositwithdraw.presenter.WithdrawActvPresenter;
import com.netease.epay.sdk.wallet.ExplainWindow;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.WalletController;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class DepositWithdrawActivity extends SdkActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener{

    /**
     * Row that shows the selected card; tapping it opens the card sheet, or the add-card flow when
     * no cards exist. Its background is switched in initViewWithCard.
     */
    private View bankInfoView;
    private EditText etAmount;
    private Button btnNext;
    /**
     * Set once in onCreateSdkActivity. Each call site null-checks it and shows a toast and reports
     * a code instead of calling it.
     */
    private IWalletActvPresenter presenter;
    /**
     * Only looked up and shown when the bottom tip text contains '#'. Otherwise it stays null, and
     * the identity check in onClick never matches it.
     */
    private ImageView ivBottomTip;
    /**
     * Created lazily in initSheet together with sheetContentView; dismissActionSheet and the close
     * button assume initSheet has run.
     */
    private CustomActionSheet actionSheet;
    /**
     * Cached sheet content. onNewIntent sets it to null so the next initSheet inflates a new list
     * and a new action sheet from the current card data.
     */
    private View sheetContentView;
    /**
     * Built on the first tap of ivBottomTip and reused afterwards, so it keeps the balance texts
     * read at that first tap.
     */
    private ExplainWindow explainWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the enter event before the remote config request starts.
        trackData(null, null, "enter", null);
        //调云控接口进行状态判断
        GetDemoteCfgBiz biz = new GetDemoteCfgBiz();
        // Asks for the remote degrade config. Only success is acted on; onFail is empty, so a
        // failed request leaves the screen usable.
        biz.execute(this, new GetDemoteCfgBiz.Callback() {
            @Override
            public void onSuccess(DemoteCfgData data) {
                DemoteCfgData.RuleResult ruleResult = null;
                // Type 2 reads chargeDegrade and type 3 reads withdrawDegrade; any other type
                // passes null to processRuleResult.
                if (CoreData.biz.type() == 2){
                    ruleResult = data.chargeDegrade;
                }else if (CoreData.biz.type() == 3){
                    ruleResult = data.withdrawDegrade;
                }
                DemoteCfgData.processRuleResult(DepositWithdrawActivity.this, ruleResult);
            }

            @Override
            public void onFail() {

            }
        });
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_deposit_withdraw);

        View contentView = findViewById(android.R.id.content);
        if (contentView != null) {
            contentView.setBackgroundDrawable(getResources().getDrawable(R.drawable.epaysdk_actv_bg_withlogo));
            contentView.setContentDescription("epaysdk_bg|GradientDrawable");
        }

        // Keeps the keyboard hidden when the window opens; the amount field then requests it
        // explicitly through LogicUtil.showSoftInput.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        bankInfoView = findViewById(R.id.rl_bank);
        bankInfoView.setOnClickListener(this);

        btnNext = (Button) findViewById(R.id.btn_deposit_withdraw_next);
        btnNext.setOnClickListener(this);

        etAmount = (EditText) findViewById(R.id.et_money);
        etAmount.addTextChangedListener(watcher);
        LogicUtil.showSoftInput(etAmount);

        if (CoreData.biz.type() == 2) {
            // 充值
            presenter = new DepositActvPresenter(this);
        } else {
            // 提现
            presenter = new WithdrawActvPresenter(this);
        }

        // Runs only after etAmount, btnNext and bankInfoView are assigned, so any call the
        // presenter makes back into this activity finds them set.
        presenter.initView();

        // Same enable rule as the text watcher, applied once for the initial state.
        if (!Card.hasUsableCards() || "".equals(etAmount.getText().toString())) {
            btnNext.setEnabled(false);
        } else {
            btnNext.setEnabled(true);
        }

    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Next is matched by reference and the other views by id.
        if (v == btnNext) {
            // A negative index is the "no usable card" marker set by DepositWithdrawHomeRequest,
            // so Next is blocked with a toast before the presenter is reached.
            if (DepositWithdrawController.lastCheckIndex < 0) {
                ToastUtil.show(this, "当前无卡可用，请先添加卡");
                return;
            }
            if (presenter != null) {
                trackData(null, "nextButton", "click", null);
                // Passes the raw text; the presenter must validate it.
                presenter.next(etAmount.getText().toString());
            } else {
                ToastUtil.show(this, "出错了");
                ExceptionUtil.uploadSentry("EP0012_P");
            }
        } else if (v.getId() == R.id.rl_bank) {
            // 帮我选择银行点击响应

            boolean hasCards = Card.hasCards();

            if (hasCards) {
                if (presenter != null) {
                    presenter.chooseCard();// 展示底层半屏卡列表
                } else {
                    ToastUtil.show(this, "出错了");
                    ExceptionUtil.uploadSentry("EP0013_P");
                }

            } else {
                addCard();
            }
        } else if(v.getId() == R.id.ivTips){
            if (presenter != null) {
                presenter.tipClick();
            }
        }else if(v == ivBottomTip){
            // The controller registered under "dw"; without it, or without balance info, the tap
            // does nothing.
            DepositWithdrawController controller = (DepositWithdrawController) ControllerRouter.getController("dw");
            if (controller != null && controller.getCbgBalanceInfo() != null) {
                if(explainWindow == null) {
                    explainWindow = new ExplainWindow.Builder().setExplain(controller.getCbgBalanceInfo().walletNote)
                            .setInspectMoney(controller.getCbgBalanceInfo().inspectAmount)
                            .setWithdrawMoney(controller.getCbgBalanceInfo().withdrawAmount)
                            .build();
                }
                explainWindow.show(DepositWithdrawActivity.this,ivBottomTip);
            }
        }else if(v.getId() == R.id.tvWithdrawAll){
            trackData(null,"withdrawAll", "click",null);
            // tvWithdrawAll is only made visible for type 3 when needTips is false. The field is
            // filled with DWData.canWithdrawAmount, which re-runs the watcher, and the cursor is
            // moved to the end.
            etAmount.setText(DWData.canWithdrawAmount.toString());
            etAmount.requestFocus();
            etAmount.setSelection(etAmount.getText().toString().length());
        }
    }

    /**
     * Opens the "card" controller to bind a debit card, using scene 9 and the deposit texts for
     * type 2 and scene 10 with the withdraw texts otherwise. On success it opens
     * DWTransparentActivity with the new card's quickPayId from result.otherParams; any other
     * result leaves this screen unchanged.
     */
    public void addCard() {

        // Returns early once the activity is destroyed and reports a code instead of starting the
        // flow.
        if(isDestroyed()){
            ExceptionUtil.uploadSentry("EP0028");
            return;
        }
        trackData(null, "addCard", "click", null);

        String hintTitle;
        String tips;
        int bindCardScene;
        if (CoreData.biz.type() == 2){
            // 充值，填写储蓄卡
            hintTitle = getString(R.string.epaysdk_debit_warning_deposit);
            tips = "请添加储蓄卡以完成充值：";
            bindCardScene = 9;
        }else{
            // 提现，填写储蓄卡
            hintTitle = getString(R.string.epaysdk_debit_warning_withdraw);
            tips = "请填写您的到账银行卡信息，仅限储蓄卡：";
            bindCardScene = 10;
        }

        ControllerRouter.route("card", this, ControllerJsonBuilder.getAddCardCtrlJson(true, bindCardScene, null, tips, hintTitle),
                new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        if (result.isSuccess) {
                            DWTransparentActivity.startActivity(DepositWithdrawActivity.this,result.otherParams.optString("quickPayId"));
                        }
                    }
                });

    }

    /**
     * Fills the card row. An empty bankName shows only the shopWallet text on a white background
     * and hides the card-type label and the icon. Otherwise it shows both and loads the icon from
     * bankIconUrl. The name, tail number and card type are set in both cases.
     */
    public void initViewWithCard(String shopWallet, String bankName, String tailNumber, String cardtype, String bankIconUrl) {
        TextView tvBankType = ((TextView) (findViewById(R.id.tv_bank_tip)));
        TextView tvBankFlag = ((TextView) (findViewById(R.id.tv_bank_type)));
        NetLoadImageView ivIcon = (NetLoadImageView) findViewById(R.id.ivIcon);
        if (bankName.equals("")) {
            tvBankFlag.setText(shopWallet);
            tvBankType.setVisibility(View.GONE);
            ivIcon.setVisibility(View.GONE);
            bankInfoView.setBackgroundResource(R.drawable.epaysdk_bg_container_white);
        } else {
            tvBankFlag.setText(shopWallet);
            tvBankType.setVisibility(View.VISIBLE);
            ivIcon.setVisibility(View.VISIBLE);
            ivIcon.setImageUrl(bankIconUrl);
            bankInfoView.setBackgroundResource(R.color.epaysdk_v2_pay_bg);
        }
        ((TextView) (findViewById(R.id.tv_bank_name)))
                .setText(bankName);
        ((TextView) (findViewById(R.id.tv_bank_info)))
                .setText(tailNumber);
        tvBankType.setText(cardtype);

    }

    /**
     * Builds the card sheet on first use and shows it on every call. The list uses a
     * WalletChooserAdapter plus a footer row for adding a debit card. Because the footer is added
     * after the adapter items, onItemClick receives the adapter count as its position when the
     * footer is tapped.
     */
    public void initSheet(){
        if (sheetContentView == null) {
            sheetContentView = getLayoutInflater().inflate(R.layout.epaysdk_view_deposit_choose_card, null);
            FragmentTitleBar titleBar = (FragmentTitleBar) sheetContentView.findViewById(R.id.ftb);
            sheetContentView.findViewById(R.id.ivLogo).setVisibility(View.GONE);
            titleBar.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionSheet.dismiss();
                }
            });
            ListView listView = (ListView) sheetContentView.findViewById(R.id.lv_payments_list);

            View footer = getLayoutInflater().inflate(R.layout.epaysdk_view_payments_footer, null);
            ImageView iconAdd = (ImageView) footer.findViewById(R.id.ivEmpty);
            iconAdd.setImageResource(R.drawable.epaysdk_icon_card_pay);
            ((TextView) footer.findViewById(R.id.tv_payments_footer)).setText("添加储蓄卡");
            // The footer is added before setAdapter, which older Android ListView versions
            // require.
            listView.addFooterView(footer, "footer", true);
            listView.setAdapter(new WalletChooserAdapter(this));

            listView.setOnItemClickListener(this);
            // Posted to run after the current message, so the light or dark mode is applied to a
            // view that is already in place.
            sheetContentView.post(new Runnable() {
                @Override
                public void run() {
                    LightDarkSupport.setLightOrDarkMode(sheetContentView.getContext(), sheetContentView);
                }
            });
            // Setting any click listener, even null, makes the view clickable, so taps on empty
            // parts of the content are consumed rather than passed through.
            sheetContentView.setOnClickListener(null);

            actionSheet = new CustomActionSheet(this);
        }

        actionSheet.show(sheetContentView);
    }

    /**
     * Chooses how to render the bottom tip. Because && binds tighter than ||, HTML is used when
     * the wallet controller's channel is 3 or when the text contains "<font". Text containing '#'
     * gets an info icon at that spot. Anything else is also rendered as HTML.
     */
    private void initTipTextView(String agentProTips){
        final TextView tipTextView = (TextView) findViewById(R.id.tv_deposit_withdraw_bottom_tips);
        WalletController controller = (WalletController) ControllerRouter.getController("wallet");
        if(controller != null && controller.channel == 3 || agentProTips != null && agentProTips.contains("<font")){
            tipTextView.setText(Html.fromHtml(agentProTips));
        }else if(agentProTips != null && agentProTips.contains("#")){
            // The icon's left margin is the pixel width of the text before the first '#'; for
            // example, if "Balance " measures 60px, the icon sits 60px from the left.
            int len = agentProTips.indexOf("#");
            float offset = tipTextView.getPaint().measureText(agentProTips,0,len);
            ivBottomTip = (ImageView) findViewById(R.id.iv_bottom_tip);
            ivBottomTip.setVisibility(View.VISIBLE);
            ivBottomTip.setOnClickListener(this);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivBottomTip.getLayoutParams();
            params.leftMargin = (int) offset;
            ivBottomTip.requestLayout();
            BigDecimal canWithdrawAmount = DWData.canWithdrawAmount;
            String amount = canWithdrawAmount != null ? canWithdrawAmount.toString() : "";
            // Each '#' becomes an ideographic full-width space, leaving a gap under the icon. The
            // withdrawable amount, or an empty string when it is unknown, is then highlighted in
            // red by generateContent.
            agentProTips = agentProTips.replace("#","　");
            tipTextView.setText(UiUtil.generateContent(agentProTips,amount,Color.RED,null));
        }else{
            tipTextView.setText(Html.fromHtml(agentProTips));
        }
    }

    /**
     * Fills the static parts of the screen from the presenter's texts and opens the keyboard on
     * the amount field.
     */
    public void initView(String title, String agentProTips, String amountHinter, boolean needTips, String money, String depositCard){
        ActivityTitleBar at = (ActivityTitleBar)findViewById(R.id.atb);
        at.setTitle(title);

        initTipTextView(agentProTips);

        ((TextView)findViewById(R.id.tv_bank_title)).setText(depositCard);

        ((TextView)findViewById(R.id.tv_money)).setText(money);

        etAmount.setHint(amountHinter);
        forceShowKeyboard(etAmount);

        // The tips icon and the withdraw-all shortcut are never shown together; the shortcut
        // appears only for type 3 without tips.
        if (needTips) {
            findViewById(R.id.ivTips).setVisibility(View.VISIBLE);
            findViewById(R.id.ivTips).setOnClickListener(this);
        } else {
            if(CoreData.biz.type() == 3) {
                findViewById(R.id.tvWithdrawAll).setVisibility(View.VISIBLE);//全部提现
                findViewById(R.id.tvWithdrawAll).setOnClickListener(this);
            }
        }

        // Type 2 hides the bottom tip area and its divider, so any tip set above stays hidden.
        if (CoreData.biz.type() == 2) {
            // 充值
            findViewById(R.id.divider_deposit_withdraw_bottom_tips).setVisibility(View.GONE);
            findViewById(R.id.fl_deposit_withdraw_bottom_tips).setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty fee returns at once and leaves the fee row unchanged.
     */
    public void showWithDrawHandFee(String handFee){
        if(TextUtils.isEmpty(handFee)){
            return;
        }
        findViewById(R.id.rlWithdrawHandFee).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.tvWithdrawHandFeeAmount)).setText(handFee);
    }

    /**
     * Setting empty text runs the watcher, which turns the text size back to the hint size and
     * disables Next.
     */
    public void clearInput() {
        etAmount.setText("");
    }

    /**
     * Forwards the raw list position, including the footer position, to the presenter.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {

        if (presenter != null) {
            presenter.cardListItemClick(which);
        } else {
            ToastUtil.show(this, "出错了");
            ExceptionUtil.uploadSentry("EP0014_P");
        }

    }

    /**
     * Handles a new intent delivered to this instance. A "finishSelf" extra only closes the
     * screen; otherwise the card data may have changed, so the sheet cache is dropped, the Next
     * state is checked again and the presenter rebuilds the view.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent.getExtras() != null && intent.getBooleanExtra("finishSelf", false)){
            finish();
            return;
        }

        sheetContentView = null;

        if (!Card.hasUsableCards() || "".equals(etAmount.getText().toString())) {
            btnNext.setEnabled(false);
        } else {
            btnNext.setEnabled(true);
        }

        if (presenter != null) {
            presenter.initView();
        } else {
            ToastUtil.show(this, "出错了");
            ExceptionUtil.uploadSentry("EP0011");
        }

    }

    /**
     * Throws if initSheet has never created actionSheet.
     */
    public void dismissActionSheet() {
        actionSheet.dismiss();
    }

    /**
     * Keeps the amount input well formed and the Next state current: at most two decimals, no
     * leading '.', and a 16dp text size while empty that switches to 40dp once there is input.
     */
    private TextWatcher watcher = new SimpleTextWatcher() {
        private final static int INPUT_TXT_SIZE_DP = 40;
        private final static int HINT_TXT_SIZE_DP = 16;

        private void updateTextSize(CharSequence amount) {
            if (amount.length() == 0) {
                etAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HINT_TXT_SIZE_DP);
            } else {
                etAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, INPUT_TXT_SIZE_DP);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateTextSize(s);
            String value = s.toString();
            /*
                小数点后不超过2位
                不能输入"."开头
            */
            if (value.contains(".")) {
                // Counts the digits after the point: for "12.345", 6 - 1 - 2 = 3, which is over 2,
                // so the text is cut at indexOf('.') + 3 = 5, giving "12.34".
                int ptPosition = s.length() - 1 - s.toString().indexOf(".");
                if (ptPosition > 2) {
                    s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                    // setText runs this watcher again with the shortened text, and that run passes
                    // the check.
                    etAmount.setText(s);
                    etAmount.setSelection(etAmount.getText().toString().length());
                }
                // ".5" becomes "0.5" with the cursor at position 2; this also re-enters the
                // watcher.
                if (s.toString().trim().charAt(0) == '.') {
                    s = "0" + s;
                    etAmount.setText(s);
                    etAmount.setSelection(2);
                }
            }

            // Reads the field rather than s, so the enable state reflects any text rewritten
            // above.
            if (!("".equals(etAmount.getText().toString())) && Card.hasUsableCards()) {
                btnNext.setEnabled(true);
            } else {
                btnNext.setEnabled(false);
            }

        }
    };

    /**
     * The contract both presenters fulfil. cardListItemClick gets raw ListView positions,
     * including the footer; next gets the unvalidated amount text; initView runs on create and on
     * each new intent that does not finish the screen.
     */
    public interface IWalletActvPresenter {
        void cardListItemClick(int which);
        void chooseCard();
        void next(String money);
        void initView();

        void tipClick();
    }

    //------------fragment相关---------------

    public void showOnlyMsgFragment(String title){
        // Adds the message fragment under the tag "sdk_onlymsg" without a container view.
        if(getSupportFragmentManager() != null){
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if(transaction != null) {
                transaction.add(OnlyMessageFragment.getInstance(title), "sdk_onlymsg");
                transaction.commit();
            }
        }
    }

    public void showFillCardFragment(){
        // Shows the fill-card fragment as a dialog tagged "fragment_fillcard".
        FillCardFragment.getInstance().show(getSupportFragmentManager(),"fragment_fillcard");
    }

    /**
     * Does not finish the activity itself; it sends a USER_ABORT event to the "dw" controller, and
     * does nothing when that controller is gone.
     */
    @Override
    public void back(View v) {
        DepositWithdrawController controller = (DepositWithdrawController) ControllerRouter.getController("dw");
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open card sheet; only a back press with no sheet shown aborts the
        // flow.
        if(actionSheet != null && actionSheet.isShow()){
            actionSheet.dismiss();
        }else {
            back(null);
        }
    }

    /**
     * Sends an analytics event under "charge" for type 2 and "withdraw" otherwise. A non-null map
     * is written to in place rather than copied. isRealName is always added; bankId, cardType and
     * bankName are added only when a card is found for lastCheckIndex.
     */
    public void trackData(String page, String element, String action,final Map<String,String> original_custom) {
        Map<String,String> custom = original_custom==null ? new HashMap<String,String>():original_custom;
        custom.put("isRealName", String.valueOf(BaseData.isRealName()));
        Card card = Card.getSelectedCard(DepositWithdrawController.lastCheckIndex);
        if(card != null){
            custom.put("bankId", card.bankId);
            custom.put("cardType",card.cardType);
            custom.put("bankName",card.bankName);
        }

        if (CoreData.biz.type() == 2){
            EpayDaTrackUtil.trackEvent("charge", "charge", page, element, action, custom);
        }else{
            EpayDaTrackUtil.trackEvent("withdraw", "withdraw", page, element, action, custom);
        }

    }

}
