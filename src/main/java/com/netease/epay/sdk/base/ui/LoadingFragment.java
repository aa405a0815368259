/*
 * Shows a loading dialog for an SDK request, chosen between a wheel and a dotted style by the
 * request URL, and optionally keeps it invisible for a set delay before revealing it. The static
 * factory stores the URL and delay in the arguments, onCreate builds the main-thread handler, and
 * onCreateView reads the arguments, builds the view and then arms two timers. One timer, driven by
 * gray config, only reports to Sentry when the loading stays too long; the other removes the
 * fragment as a fallback. onDestroy cancels both timers, and the public update methods switch
 * which of the four loading layouts is visible.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.base.view.ProgressWheelView;
import com.netease.epay.sdk.base0.R;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;

import java.util.HashMap;
import java.util.Map;

public class LoadingFragment extends SdkFragment {


    /**
     * Action name given to every hide/show event recorded by recordDelayAction.
     */
    private static final String LOADING_DEDAY_ACTION = "LoadingDelayAction"; //动作名LoadingDelayAction
    /**
     * Shared-preferences key whose positive value overrides every other source of the fallback
     * removal delay.
     */
    private static final String SP_KEY_DISMISS_LOADING_DELAY = "dismiss_loading_delay_millis"; // 离线缓存本地维护loading消失定时兜底

    /**
     * Set in onDestroy and checked by the delayed reveal runnable, which onDestroy does not
     * cancel.
     */
    private boolean isDestroyed = false;
    /**
     * Created on the main looper in onCreate, so it must exist before onCreateView calls
     * checkLoadingDelay.
     */
    private Handler handler;
    /**
     * Both runnables are kept in fields so onDestroy can remove them from the handler.
     */
    private Runnable timeoutRunnable;
    private Runnable removeFragmentRunnable;
    /**
     * Read from the arguments in onCreateView; used both for the style choice and as the lookup
     * key for the Sentry timeout.
     */
    private String sdkApiUrl;

    /**
     * Arms up to two timers on the handler; it needs onCreate to have run and sdkApiUrl to be set.
     */
    private void checkLoadingDelay() {
        // loading逻辑异常兜底，上传sentry
        if (BaseData.sCfgData != null && DemoteCfgData.isGray(BaseData.sCfgData.commonConfig)
                && BaseData.sCfgData.commonConfig.checkLoadingDelayConfig != null) {
            // A null or empty URL, as from newInstance(), skips the Sentry timer but not the
            // removal timer below.
            if (!TextUtils.isEmpty(sdkApiUrl)) {
                Map<String, Long> configMap = BaseData.sCfgData.commonConfig.checkLoadingDelayConfig;
                long timeout = 0;
                // An exact URL entry wins over the "*" wildcard; with neither, timeout stays 0 and
                // nothing is posted.
                if (configMap.containsKey(sdkApiUrl)) {
                    timeout = configMap.get(sdkApiUrl);
                } else if (configMap.containsKey("*")) {
                    timeout = configMap.get("*");
                }
                if (timeout > 0) {
                    timeoutRunnable = new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> extra = new HashMap<>(1);
                            extra.put("sdkApiUrl", sdkApiUrl);
                            ExceptionUtil.uploadSentry("EP01GB", "loading超时显示未消失!", extra);
                        }
                    };
                    handler.postDelayed(timeoutRunnable, timeout);
                }
            }
        }

        // The removal fallback runs regardless of the gray check above; a value of 0 or less
        // disables it.
        long dismissLoadingDelayMillis = this.getDismissLoadingDelayMillis();
        LogUtil.i("LoadingFragment #dismissLoadingDelayMillis: " + dismissLoadingDelayMillis);
        if (dismissLoadingDelayMillis > 0) {
            // 兜底：超时后移除loading
            removeFragmentRunnable = new Runnable() {
                @Override
                public void run() {
                    LogUtil.i("LoadingFragment #checkLoadingDelay removeFragment: %s", LoadingFragment.this);
                    removeFragment();
                }
            };
            handler.postDelayed(removeFragmentRunnable, dismissLoadingDelayMillis);
        }
    }

    /**
     * Picks the delay in priority order. A positive stored value, for example 30000, wins. Next
     * comes the gray config value, even if it is 0. Otherwise the default of 60000 ms applies.
     */
    private long getDismissLoadingDelayMillis() {
        long spValue = SharedPreferencesUtil.readLong(getContext(), SP_KEY_DISMISS_LOADING_DELAY, -1L);
        if (spValue > 0) {
            LogUtil.d("LoadingFragment", "使用离线包响应配置(SP) dismissLoadingDelayMillis: " + spValue);
            return spValue;
        }
        if (BaseData.sCfgData != null && DemoteCfgData.isGray(BaseData.sCfgData.commonConfig)) {
            long dismissLoadingDelayMillis = BaseData.sCfgData.commonConfig.dismissLoadingDelayMillis;
            LogUtil.d("LoadingFragment", "使用灰度配置 dismissLoadingDelayMillis: " + dismissLoadingDelayMillis);
            return dismissLoadingDelayMillis;
        }
        return 60000; // 默认1分钟
    }

    /**
     * These two URLs get the dotted layout instead of the progress wheel.
     */
    private boolean isPaying(String sdkApiUrl) {
        return "pay.htm".equals(sdkApiUrl) || "base_verify.htm".equals(sdkApiUrl);
    }

    public static LoadingFragment newInstance() {
        // A null URL and 0 delay mean the view shows at once and no Sentry timer is armed.
        return newInstance(null, 0L);
    }

    public static LoadingFragment newInstance(String sdkApiUrl, long loadingDelay) {
        LogUtil.i("LoadingFragment #newInstance url=%s, delay=%s", sdkApiUrl, loadingDelay);

        LoadingFragment frag = new LoadingFragment();
        Bundle args = new Bundle();
        args.putString("sdk_api_url", sdkApiUrl);
        args.putLong("sdk_loading_delay", loadingDelay);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dialog style without a title bar.
        setStyle(STYLE_NO_TITLE, R.style.epaysdk_BlackDialog);
        handler = new Handler(Looper.getMainLooper());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are expected to come from newInstance; a fragment built another way has none.
        Bundle args = getArguments();
        sdkApiUrl = args.getString("sdk_api_url");
        long loadingDelay = args.getLong("sdk_loading_delay");

        View view = inflater.inflate(R.layout.epaysdk_actv_progress, null); //弹出框
        final RelativeLayout rlLoading = view.findViewById(R.id.rl_loading);
        ProgressWheelView pwv = view.findViewById(R.id.pwv);
        LinearLayout llDlvLoading = view.findViewById(R.id.ll_dlv_loading);
        if (isPaying(sdkApiUrl)) {
            pwv.setVisibility(View.GONE);
            llDlvLoading.setVisibility(View.VISIBLE);
        } else {
            pwv.setVisibility(View.VISIBLE);
            llDlvLoading.setVisibility(View.GONE);
        }

        // With a delay of 500, the loading area is laid out but invisible for 500 ms. A "hide"
        // event is recorded first and a "show" event when it appears.
        if (!TextUtils.isEmpty(sdkApiUrl) && loadingDelay > 0) {
            if (rlLoading != null) {
                rlLoading.setVisibility(View.INVISIBLE);
                recordDelayAction(sdkApiUrl, false);
            }
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the reveal if the fragment was destroyed before the delay elapsed.
                    if (rlLoading != null && !isDestroyed) {
                        rlLoading.setVisibility(View.VISIBLE);
                        recordDelayAction(sdkApiUrl, true);
                    }
                }
            }, loadingDelay);
        }

        // Errors from config parsing or posting are reported under code EP01GC and do not stop the
        // view from being returned.
        try {
            checkLoadingDelay();
        } catch (Throwable t) {
            ExceptionUtil.handleException(t, "EP01GC");
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        LogUtil.i("LoadingFragment #onDestroy: " + this);
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
            handler.removeCallbacks(removeFragmentRunnable);
        }
    }

    /**
     * Does nothing until the view exists and the fragment is attached to a live activity; then it
     * shows only the dotted layout.
     */
    public void resetToPayDotting() {
        View view = getView();
        if (null == view) {
            return;
        }
        if (!isAdded()
                || getActivity() == null
                || getActivity().isFinishing()) {
            return;
        }
        ProgressWheelView progress = view.findViewById(R.id.pwv);
        LinearLayout llDlv = view.findViewById(R.id.ll_dlv_loading);
        progress.setVisibility(View.GONE);
        llDlv.setVisibility(View.VISIBLE);

        view.findViewById(R.id.ll_load_3).setVisibility(View.GONE);
        view.findViewById(R.id.ll_load_toast).setVisibility(View.GONE);
    }

    /**
     * Adds the fragment without a container view, tagged with its simple class name.
     */
    public void show(FragmentActivity activity) {
        if (activity != null && activity.getSupportFragmentManager() != null) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.add(this, this.getClass().getSimpleName());
            ft.commit();
        }
    }

    @Override
    public String toString() {
        Bundle bundle = getArguments();
        String selfInfo = super.toString();
        if (bundle != null) {
            return selfInfo + "=>{" + bundle.getString("sdk_api_url") + " " + bundle.getLong("sdk_loading_delay") + "}";
        }
        return selfInfo;
    }

    /**
     * Uses commitAllowingStateLoss, so a timer that fires after state is saved does not throw.
     */
    private void removeFragment() {
        // A detached fragment has no activity, so the timer firing then does nothing.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(this);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Hides the wheel, dotted and toast layouts and shows ll_load_3 with the given message, using
     * the same readiness checks as resetToPayDotting.
     */
    public void updateStyleProgress(String msg) {
        View view = getView();
        if (null == view) {
            return;
        }
        if (!isAdded()
                || getActivity() == null
                || getActivity().isFinishing()) {
            return;
        }
        ProgressWheelView progress = view.findViewById(R.id.pwv);
        LinearLayout llDlv = view.findViewById(R.id.ll_dlv_loading);
        progress.setVisibility(View.GONE);
        llDlv.setVisibility(View.GONE);

        view.findViewById(R.id.ll_load_toast).setVisibility(View.GONE);

        View loading3Layout = view.findViewById(R.id.ll_load_3);
        loading3Layout.setVisibility(View.VISIBLE);
        ((TextView) loading3Layout.findViewById(R.id.tv_loading_3)).setText(msg);
    }

    /**
     * Shows only the toast layout, with msg as its text.
     */
    public void updateToastStyle(String msg) {
        View view = getView();
        if (null == view) {
            return;
        }
        if (!isAdded()
                || getActivity() == null
                || getActivity().isFinishing()) {
            return;
        }
        ProgressWheelView progress = view.findViewById(R.id.pwv);
        LinearLayout llDlv = view.findViewById(R.id.ll_dlv_loading);
        progress.setVisibility(View.GONE);
        llDlv.setVisibility(View.GONE);

        view.findViewById(R.id.ll_load_3).setVisibility(View.GONE);
        view.findViewById(R.id.ll_load_toast).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.tv_loading_toast)).setText(msg);
    }

    /**
     * Builds one event with error code FC0012, the URL and "show" or "hide" as its description, at
     * level 1, and hands it to PacManHelper.
     */
    private void recordDelayAction(String actionUrl, boolean isShow) {
        LogUtil.d("LoadingFragment", "recordDelayAction url=" + actionUrl + ", isShow=" + isShow);
        SWBuilder swBuilder = new SWBuilder();
        swBuilder.action(LOADING_DEDAY_ACTION).errorCode("FC0012").actionURL(actionUrl).errorDes(isShow ? "show" : "hide");
        swBuilder.setLevel(1);
        PacManHelper.eat(swBuilder.build());
    }
}
