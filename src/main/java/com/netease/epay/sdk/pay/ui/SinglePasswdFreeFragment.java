/*
 * Shows the single password-free payment screen by reusing the parent fragment's ebank layout and
 * initView, then adding a security tip and a "do not use this payment method" link. Confirming
 * sends a tracking event and asks the hosting PayingActivity to pay directly. Rejecting sends a
 * tracking event, posts a reject request, sets the global BaseData disable flag and the
 * PayController flags, then reloads the home page. The home page reload receives the method and
 * quick-pay id read from PayData.nowPayChooser, so that choice can be preselected again. The
 * PayController flags are set before queryHomePage is called.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.ClickFreePayCancelTrackEventBiz;
import com.netease.epay.sdk.base_pay.biz.ClickFreePayTrackEventBiz;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

/**
 * 进入单笔免密支付验证页，用户可选择关闭该支付方式
 */
public class SinglePasswdFreeFragment extends PayPasswdFreeFragment implements IPayDialogFragment {

    public static SinglePasswdFreeFragment getInstance() {
        return new SinglePasswdFreeFragment();
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the view is wrapped in a MockDialogFragmentLayout rather than
        // attached to the container.
        View view = inflater.inflate(R.layout.epaysdk_frag_ebank, null);
        // Inherited pay-method field for this screen, assigned before initView runs.
        method = 7;
        initView(view);
        // The label is overridden only when initView has bound the button.
        if (btnPay != null) {
            btnPay.setText("免密支付");
        }
        // Runs after initView, so the tip, margin and link changes are applied on top of the
        // parent's setup.
        setupSinglePasswdFreeView(view);
        return new MockDialogFragmentLayout(getActivity(), view);
    }

    @Override
    void pay() {
        // 单笔免密支付确认后直接发起支付
        new ClickFreePayTrackEventBiz().executeSinglePasswdFree(getActivity());
        // Without a PayingActivity host the tracking event is still sent, but no payment starts.
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).startSinglePasswdFreePayDirect();
        }
    }

    /**
     * 初始化单笔密码免密专属视图：显示安全tip区、去掉按钮顶部间距、设置"不使用此支付方式"点击事件
     */
    private void setupSinglePasswdFreeView(View contentView) {
        // contentView 就是 root View（epaysdk_frag_ebank），findViewById 从它查找
        if (contentView == null) return;
        // 1. 显示安全tip区
        View llSecurityTip = contentView.findViewById(R.id.ll_security_tip);
        // A missing tip view ends the whole setup, so the margin change and the reject link are
        // skipped too.
        if (llSecurityTip == null) {
            LogUtil.e("SinglePasswdFreeFragment", "ll_security_tip not found, skip setup");
            return;
        }
        llSecurityTip.setVisibility(View.VISIBLE);
        // 2. 去掉支付按钮的顶部间距
        View btnDone = contentView.findViewById(R.id.btn_done);
        if (btnDone != null) {
            // Only the top margin is zeroed; the other margins keep their layout values.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) btnDone.getLayoutParams();
            params.topMargin = 0;
            btnDone.setLayoutParams(params);
        }
        // 3. 设置"不使用此支付方式"点击事件
        View tvRejectPasswdFree = contentView.findViewById(R.id.tv_reject_passwd_free);
        if (tvRejectPasswdFree != null) {
            tvRejectPasswdFree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRejectPasswdFree();
                }
            });
        }
    }

    /**
     * 用户选择"不使用此支付方式"，存储拒绝标记，跳转到首页二次支付
     */
    private void onRejectPasswdFree() {
        LogUtil.i("SinglePasswdFreeFragment", "user rejected passwd free pay");
        // 上报埋点：用户关闭单笔免密支付
        new ClickFreePayCancelTrackEventBiz().executeSinglePasswdFree(getActivity());
        // 通知后端用户拒绝单笔免密支付
        JSONObject json = new JsonBuilder().build();
        // The body carries singlePasswdFreePay=true on top of whatever fields JsonBuilder adds.
        LogicUtil.jsonPut(json, "singlePasswdFreePay", true);
        HttpClient.startRequest("reject_free_pay.htm", json, false,
                getActivity(), null, false);
        // The static flag is set before the host check, so it takes effect even when no
        // PayingActivity is present.
        BaseData.disableSinglePasswdFreePay = true;
        // 关闭单笔密码免密支付，继续二次支付
        if (getActivity() instanceof PayingActivity) {
            // 记录当前已选的支付方式，以便返回首页后仍能选中
            String[] payMethodAndId = resolvePayMethodAndQuickPayId();
            // A null result is only logged; the home page is still queried, with a null method and
            // id.
            if (payMethodAndId == null) {
                IPayChooser chooser = PayData.nowPayChooser;
                LogUtil.e("SinglePasswdFreeFragment", "resolvePayMethodAndQuickPayId returned null, nowPayChooser type=%s",
                        chooser == null ? "null" : chooser.getClass().getSimpleName());
            }
            String payMethod = payMethodAndId != null ? payMethodAndId[0] : null;
            String quickPayId = payMethodAndId != null ? payMethodAndId[1] : null;
            // resetPayChooserOnNextRefresh 在 queryHomePage 之前设好标记
            PayController payController = (PayController) ControllerRouter.getController("pay");
            // The flags are set only when a controller is registered under "pay"; the home page
            // query runs either way.
            if (payController != null) {
                payController.resetPayChooserOnNextRefresh = true;
                // 标记用户已拒绝单笔免密
                payController.isPasswdFreeRejected = true;
            }
            // 拉取首页数据，并可传递支付方式和快捷支付id，用于首页跳转后的预选
            ((PayingActivity) getActivity()).queryHomePage(payMethod, quickPayId);
        }
    }

    /**
     * 从当前已选支付方式中解析 payMethod 和 quickPayId，用于跳转首页后重新精确预选
     */
    private String[] resolvePayMethodAndQuickPayId() {
        // Maps the chooser's type to {method, quickPayId}: a Card gives {"quickpay", its bank
        // quick-pay id}, BalanceInfo gives {"balance", null}, and WalletBalanceInfo gives
        // {"walletBalance", null}. Any other type, or no chooser, gives null.
        IPayChooser chooser = PayData.nowPayChooser;
        if (chooser == null) {
            return null;
        }
        if (chooser instanceof Card) {
            return new String[]{"quickpay", ((Card) chooser).getBankQuickPayId()};
        }
        if (chooser instanceof BalanceInfo) {
            return new String[]{"balance", null};
        }
        if (chooser instanceof HomeData.WalletBalanceInfo) {
            return new String[]{"walletBalance", null};
        }
        return null;
    }
}
