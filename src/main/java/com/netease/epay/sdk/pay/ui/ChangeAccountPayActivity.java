/*
 * Runs a pay flow where the user picks which linked pay account settles the order. It fetches the
 * switch-account order detail, keeps it and the chosen account in static PayState fields, and
 * shows OrderFragment. The fragments then call the public methods here to select, remove or switch
 * accounts, or to confirm. Confirming binds the selected account to the order on the server and
 * hands off to PayingActivity. A login web page is shown first for an invalid account, for a gate
 * order whose account is invalid, or when a single account is being changed. The account methods
 * read PayState without null checks, so a successful detail load must come first.
 */
package com.netease.epay.sdk.pay.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.WebViewFragment;
import com.netease.epay.sdk.base.util.ErrorCode;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.PayState;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.hybrid.LoginValidateHandler;
import com.netease.epay.sdk.pay.model.ConfirmBindOrderPayAccount;
import com.netease.epay.sdk.pay.model.SwitchAccountOrderDetail;

import java.util.List;

import org.json.JSONObject;

public class ChangeAccountPayActivity extends SdkActivity {

    static {
        // Runs once when the class is loaded, so the "loginValidate" handler is registered before
        // any LoginWebFragment page opens.
        Hybrid.addHandlerType("loginValidate", LoginValidateHandler.class);
    }

    /**
     * Web page used for account login; its finish is redirected to the host activity's
     * popBackStack, so it must only be hosted by ChangeAccountPayActivity or the cast throws.
     */
    public static class LoginWebFragment extends WebViewFragment {
        @Override
        public void finish() {
            ((ChangeAccountPayActivity) getActivity()).popBackStack();
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setFitsSystemWindows(true);
        // The id lets showLoginWebView place fragments in this layout and lets back() find them
        // with findFragmentById.
        frameLayout.setId(R.id.fl_content);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        setContentView(frameLayout);
        // The first load shows the loading indicator; reloadOrderDetail repeats it without one.
        loadOrderDetail(true);
    }

    /**
     * Passes every non-null fragment the manager holds to the transaction's d step; an empty or
     * null list leaves the transaction untouched.
     */
    private void removeAllFragments(FragmentTransaction fragmentTransaction) {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null && fragmentList.size() > 0) {
            for (Fragment fragment : fragmentList) {
                if (fragment != null) {
                    fragmentTransaction.d(fragment);
                }
            }
        }
    }

    private void loadOrderDetail(final boolean showLoading) {
        HttpClient.startRequest("get_switch_account_order_detail.htm", new JsonBuilder().build(), showLoading, this, new NetCallback() {
            @Override
            public void success(FragmentActivity context, Object o) {
                handleOrderDetail(context, (SwitchAccountOrderDetail) o);
            }

            public void handleOrderDetail(FragmentActivity context, SwitchAccountOrderDetail detail) {
                if (detail != null
                        && detail.payAccounts != null && detail.payAccounts.size() != 0 && detail.orderDto != null
                        && (PayState.selectedAccount = detail.getSelectedAccount()) != null) {
                    PayState.orderDetail = detail;
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    removeAllFragments(fragmentTransaction);
                    OrderFragment orderFragment = new OrderFragment();
                    fragmentTransaction.add(orderFragment, "order");
                    fragmentTransaction.b();
                } else {
                    // Any incomplete detail is reported to the "pay" controller as SERVER_ERROR.
                    // The activity is closed only when that controller is registered.
                    PayController controller = (PayController) ControllerRouter.getController("pay");
                    if (controller != null) {
                        controller.deal(new BaseEvent(ErrorCode.CUSTOM_CODE.SERVER_ERROR));
                        ChangeAccountPayActivity.this.finish();
                    }
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse failResp) {
                // This retcode routes straight to PayingActivity and returns true. Other codes
                // fall through to the base handling.
                if (TextUtils.equals(failResp.retcode, "024081")) {
                    PayingActivity.start(ChangeAccountPayActivity.this);
                    ChangeAccountPayActivity.this.finish();
                    return true;
                }
                return super.parseFailureBySelf(failResp);
            }
        });
    }

    /**
     * Needs PayState.orderDetail and selectedAccount to be set, since both are read directly to
     * build the orderId and payAccountId fields.
     */
    private void confirmBindAccount(final Fragment from) {
        JSONObject jo = new JsonBuilder().build();
        LogicUtil.jsonPut(jo, "orderId", PayState.orderDetail.orderDto.orderId);
        LogicUtil.jsonPut(jo, "payAccountId", PayState.selectedAccount.payAccountId);
        HttpClient.startRequest("confirm_bind_order_pay_account.htm", jo, false, this, new NetCallback() {
            @Override
            public void success(FragmentActivity context, Object o) {
                handleBindResult(context, (ConfirmBindOrderPayAccount) o);
            }

            // The returned model is not read; any success hands off to PayingActivity and closes
            // this screen.
            public void handleBindResult(FragmentActivity context, ConfirmBindOrderPayAccount model) {
                PayingActivity.start(ChangeAccountPayActivity.this);
                ChangeAccountPayActivity.this.finish();
            }

            @Override
            public void onUnhandledFail(FragmentActivity context, NewBaseResponse failResp) {
                // This retcode opens the login page for the selected account, using `from` as the
                // previous fragment. Any other failure just shows the server's retdesc.
                if (TextUtils.equals(failResp.retcode, "061038")) {
                    showLoginWebView(from, PayState.selectedAccount);
                } else {
                    ToastUtil.show(context, failResp.retdesc);
                }
            }
        });
    }

    public void showOrderFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        removeAllFragments(fragmentTransaction);
        OrderFragment orderFragment = new OrderFragment();
        fragmentTransaction.add(orderFragment, "order");
        fragmentTransaction.a();
    }

    /**
     * `position` must be a valid index or List.remove throws. Example: accounts [A,B,C] with B
     * selected; remove(1) leaves [A,C] and A becomes selected. Removing an unselected account
     * leaves the selection as is. If the list ends up empty, SDK_ERROR is reported and
     * selectedAccount still points at the removed account.
     */
    public void removePayAccount(int position) {
        SwitchAccountOrderDetail.RelatedAccount removedAccount = PayState.orderDetail.payAccounts.remove(position);
        if (TextUtils.equals(removedAccount.payAccountId, PayState.selectedAccount.payAccountId) && PayState.orderDetail.payAccounts.size() > 0) {
            PayState.selectedAccount = PayState.orderDetail.payAccounts.get(0);
        } else if (PayState.orderDetail.payAccounts.size() < 1) {
            PayController controller = (PayController) ControllerRouter.getController("pay");
            if (controller != null) {
                controller.deal(new BaseEvent(ErrorCode.CUSTOM_CODE.SDK_ERROR));
            }
        }
    }

    /**
     * With two or more accounts the user picks from AccountSelectFragment. With one account, the
     * order-level login URL is opened, because a null account selects
     * PayState.orderDetail.loginUrl.
     */
    public void onAccountSelect(Fragment fragment) {
        if (PayState.orderDetail.payAccounts.size() > 1) {
            LogicUtil.showFragmentInActivity(new AccountSelectFragment(), this);
        } else {
            showLoginWebView(fragment, null);
        }
    }

    /**
     * A valid account becomes the selection and OrderFragment is shown again; an invalid one first
     * goes through its own login URL.
     */
    public void switchAccount(Fragment fragment, SwitchAccountOrderDetail.RelatedAccount payAccount) {
        if (payAccount.isValid()) {
            PayState.selectedAccount = payAccount;
            LogicUtil.showFragmentInActivity(new OrderFragment(), this);
        } else {
            showLoginWebView(fragment, payAccount);
        }
    }

    /**
     * Reports USER_ABORT through ExitUtil; the activity itself is not finished here.
     */
    public void abortPay() {
        ExitUtil.failCallback(ErrorCode.CUSTOM_CODE.USER_ABORT.getCode(), ErrorCode.CUSTOM_CODE.USER_ABORT.getMsg());
    }

    public void checkGateOrder(Fragment from) {
        // Gate orders need a valid selected account before binding, so an invalid one is sent to
        // login instead of confirmBindAccount.
        if (PayState.orderDetail.orderDto.isGateOrder && !PayState.selectedAccount.isValid()) {
            showLoginWebView(from, PayState.selectedAccount);
        } else {
            confirmBindAccount(from);
        }
    }

    public void showLoginWebView(Fragment prev, SwitchAccountOrderDetail.RelatedAccount payAccount) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.d(prev);

        String loginUrl;
        // A null account means the login is for the order as a whole (see onAccountSelect), so the
        // order's loginUrl is used.
        if (payAccount == null) {
            loginUrl = PayState.orderDetail.loginUrl;
        } else {
            loginUrl = payAccount.loginUrl;
        }

        Fragment fragment = new LoginWebFragment();
        Bundle bundle = new Bundle();
        // The login URL and the title flag are passed to the web fragment as arguments under these
        // keys.
        bundle.putString("WebView_postUrl", loginUrl);
        bundle.putBoolean("WebView_isNeedTitle", true);
        fragment.setArguments(bundle);

        fragmentTransaction.a(R.id.fl_content, fragment);
        fragmentTransaction.a("");
        fragmentTransaction.a();
    }

    /**
     * 返回键，webview.fragment可以返回上一步
     */
    @Override
    public void back(View v) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_content);
        if (fragment != null && fragment instanceof LoginWebFragment) {
            ((LoginWebFragment) fragment).backKeyAction();
        } else {
            super.back(v);
        }
    }

    /**
     * Called from LoginWebFragment.finish to leave the login page.
     */
    public void popBackStack() {
        getSupportFragmentManager().e();
    }

    /**
     * Fetches the order detail again without a loading indicator; a successful result rebuilds the
     * fragments from the fresh PayState.
     */
    public void reloadOrderDetail() {
        loadOrderDetail(false);
    }
}
