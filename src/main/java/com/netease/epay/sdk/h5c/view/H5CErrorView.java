/*
 * Error page shown over an H5C web view. It inflates its own layout, wires the retry, exit and
 * network-diagnose buttons, and shows the diagnose button and its divider only when the shared
 * config passes DemoteCfgData.isGray and carries a non-empty networkDiagnosticUrl. The host should
 * call setWebViewErrorUrls before a retry can be clicked, because the retry wrapper reads the
 * three stored URLs to build a WebViewNetworkException and hands it to NetMonitorDemoteTrigger
 * before running the caller's listener.
 */
package com.netease.epay.sdk.h5c.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.monitor.NetMonitorDemoteTrigger;
import com.netease.epay.sdk.base.monitor.WebViewNetworkException;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.view.ErrorView;
import com.netease.epay.sdk.h5c.R;

public class H5CErrorView extends ErrorView {

    private View bntExit;
    private View btnDiagnose;
    private View divider;

    /**
     * Set only through setWebViewErrorUrls; until that call all three are null, and a retry builds
     * its exception from nulls.
     */
    private String initUrl;
    private String currentUrl;
    private String requestUrl;

    public H5CErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Reads the static BaseData.sCfgData on every call, so the result follows the config present
     * at that moment rather than at construction; a null config or commonConfig gives false.
     */
    private boolean shouldShowNetworkDiagnostic() {
        if (BaseData.sCfgData != null &&
                BaseData.sCfgData.commonConfig != null &&
                DemoteCfgData.isGray(BaseData.sCfgData.commonConfig)) {
            return !TextUtils.isEmpty(BaseData.sCfgData.commonConfig.networkDiagnosticUrl);
        }
        return false;
    }


    /**
     * Button and divider get the same visibility, so the divider is hidden along with the button;
     * the null checks cover layouts that lack these ids.
     */
    private void updateNetworkDiagnosticVisibility() {
        boolean shouldShow = shouldShowNetworkDiagnostic();
        if (btnDiagnose != null) {
            btnDiagnose.setVisibility(shouldShow ? VISIBLE : GONE);
        }
        if (divider != null) {
            divider.setVisibility(shouldShow ? VISIBLE : GONE);
        }
    }

    public View getDiagnoseButton(){
        return btnDiagnose;
    }

    public View getExitButton(){
        return bntExit;
    }

    /**
     * Uses the same gate as shouldShowNetworkDiagnostic and returns null when it fails, but can
     * still return an empty string when it passes, so a non-null result is not proof of a usable
     * URL.
     */
    public String getNetworkDiagnosticUrl() {
        if (BaseData.sCfgData != null &&
                BaseData.sCfgData.commonConfig != null &&
                DemoteCfgData.isGray(BaseData.sCfgData.commonConfig)) {
            return BaseData.sCfgData.commonConfig.networkDiagnosticUrl;
        }
        return null;
    }

    @Override
    protected void initContentView() {
        View.inflate(getContext(), R.layout.epaysdk_h5c_webview_error, this);
        // Fills the inherited btnTry field from this layout's retry id, which is what the base
        // retry-listener setter works with.
        this.btnTry = findViewById(R.id.base_btn_retry);
        this.bntExit = findViewById(R.id.exit);
        this.btnDiagnose = findViewById(R.id.network_diagnose);
        this.divider = findViewById(R.id.divider);

        ImageView illustration = findViewById(R.id.error_illustration);
        if (illustration != null) {
            // In dark mode the illustration is dimmed to 70% opacity.
            illustration.setAlpha(LightDarkSupport.isDarkMode(getContext()) ? 0.7f : 1.0f);
        }

        // Visibility is decided only here, so a later config change shows up only when
        // initContentView runs again.
        updateNetworkDiagnosticVisibility();
    }



    public void setExitListener(OnClickListener listener) {
        if (bntExit != null) {
            bntExit.setOnClickListener(listener);
        }
    }



    public void setNetworkDiagnoseListener(OnClickListener listener) {
        if (btnDiagnose != null) {
            btnDiagnose.setOnClickListener(listener);
        }
    }

    @Override
    public void setOnRetryBtnClickListener(final OnClickListener listener){
        // Wraps the caller's listener so network info is collected first on each retry click; a
        // null listener still triggers the collection.
        super.setOnRetryBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewNetworkException e = WebViewNetworkException.createH5CErrorPageException(
                        initUrl, currentUrl, requestUrl
                );
                NetMonitorDemoteTrigger.maybeCollectNetworkInfo(getContext(), e);

                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void setWebViewErrorUrls(String initUrl, String currentUrl, String requestUrl) {
        this.initUrl = initUrl;
        this.currentUrl = currentUrl;
        this.requestUrl = requestUrl;
    }
}
