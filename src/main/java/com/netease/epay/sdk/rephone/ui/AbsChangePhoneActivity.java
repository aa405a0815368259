/*
 * Base activity for phone-change screens. It builds its presenter by reflection from the generic
 * type argument and releases it on destroy. Outcomes go to the "modifyPhone" controller through
 * deal, which finishes the activity first. It can also show a two-button dialog that offers cancel
 * or an online customer-service web page. When transparentPage is true and the code is not FC0000,
 * either button also forwards the code and message through deal.
 */
package com.netease.epay.sdk.rephone.ui;

import android.os.Bundle;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.qconfig.StaticUrlsConfig;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.rephone.ModifyPhoneController;
import com.netease.epay.sdk.rephone.R;
import com.netease.epay.sdk.rephone.presenter.AbsPresenter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class AbsChangePhoneActivity<P extends AbsPresenter> extends SdkActivity {
    /**
     * Stays null if reflection fails; it is also null before onCreate and after onDestroy.
     */
    P presenter;

    static final String SHOW_CUSTOMER_SERVICE_DIALOG = "showCustomerServiceDialog";

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    // 通过泛型参数反射创建presenter
    protected void createPresenter() {
        try {
            // Works only when the concrete class directly extends AbsChangePhoneActivity with a
            // concrete type argument. Otherwise the cast throws, the exception is reported, and
            // presenter stays null.
            Type type = getClass().getGenericSuperclass();
            ParameterizedType pType = (ParameterizedType) type;
            Class clazz = (Class) pType.getActualTypeArguments()[0];
            // getConstructor matches exact parameter types, so the presenter needs a public
            // constructor taking exactly the runtime activity class, not a supertype.
            Object newPresenter = clazz.getConstructor(getClass()).newInstance(this);
            if (newPresenter.getClass().isAssignableFrom(clazz)) {
                presenter = (P) clazz.cast(newPresenter);
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0022_P");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is built before super.onCreate, so it already exists while the
        // superclass's creation runs.
        createPresenter();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Nulling the field after release means later null checks see no presenter.
            presenter.release();
            presenter = null;
        }
    }

    public void deal(BaseEvent event) {
        // The activity finishes first and is then attached to the event, so the controller still
        // knows which page produced it.
        finish();
        event.activity = this;
        ModifyPhoneController controller = ControllerRouter.getController("modifyPhone");
        if (controller != null) {
            controller.deal(event);
        }
    }

    /**
     * 弹出在线客服对话框，点击后若为透明页面且非成功码，关闭页面并走controller逻辑
     */
    public void showCustomerServiceDialog(String code, String msg) {
        // The dialog always shows this fixed warning; msg is only passed on in the event.
        String tips = getString(R.string.epaysdk_password_phone_warn);
        TwoButtonMessageFragment fragment = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public String getCode() {
                return code;
            }

            @Override
            public String getMsg() {
                return tips;
            }

            @Override
            public String getLeft() {
                return getString(R.string.epaysdk_cancel);
            }

            @Override
            public void leftClick() {
                // With code FC0000, or on a non-transparent page, cancelling only closes the
                // dialog and the activity stays open.
                if (transparentPage() && !"FC0000".equals(code)) {
                    deal(new BaseEvent(code, msg));
                }
            }

            @Override
            public String getRight() {
                return "在线客服";
            }

            @Override
            public void rightClick() {
                StaticUrlsConfig config = new StaticUrlsConfig();
                ConfigQuery.getInstance().queryCfg("epaysdk_static_urls", config);
                // The URL comes from the "epaysdk_static_urls" config, with the built-in default
                // used when qykfUrl is absent.
                String qykfUrl = config.queryUrl("qykfUrl", "https://help.wallet.example/service/index.html");
                WebViewActivity.launch(AbsChangePhoneActivity.this, qykfUrl);
                if (transparentPage() && !"FC0000".equals(code)) {
                    deal(new BaseEvent(code, msg));
                }
            }
        });
        fragment.show(getSupportFragmentManager(), SHOW_CUSTOMER_SERVICE_DIALOG);
    }


    /**
     * 判断是否在关闭指定页面后，以code和msg再次回调端上，需要的页面复写此方法
     */
    public boolean transparentPage() {
        // Defaults to false, so dialog buttons never call deal unless a subclass overrides this.
        return false;
    }


    void failedOnInvalidateControllerParam() {
        // Invalid controller parameters end the page through deal with a fixed code and message.
        BaseEvent event = new BaseEvent("FC1905", "参数非法");
        deal(event);
    }

    public void showToast(String msg) {
        ToastUtil.show(this, msg);
    }

}
