/*
 * Builds the full-screen guide shown after a password-free payment fails. It reads the guide info
 * from the fragment arguments, then fills in the amount and discount line, the failure reasons,
 * the recommended pay methods and two action buttons. Confirming hands the guide info back to the
 * controller registered as "passwdFreePay", restarts password-free pay and finishes the host
 * activity. Switching to normal pay or closing routes to the "pay" controller when
 * CoreData.biz.type() is 1, and sends a user-abort event otherwise. The guideInfo field is set
 * once in setupViews, and every helper reads it, so it must be assigned before the setup steps
 * run.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.passwdfreepay.PasswdFreePayController;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.model.ResponseResultData;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;

/**
 * 说明：免密支付失败后的引导页面
 */
public class PasswdFreePayFailedGuideDialogFragment extends SdkFragment implements IFullScreenDialogFragment {

    /**
     * Bundle key that getInstance writes the guide info under and getGuideInfo reads it back from.
     */
    private static final String KEY_GUIDE_INFO = "key_guide_info";
    /**
     * Assigned in setupViews; until then every getter below returns null, and
     * shouldShowOriginAmountDiscountInfo returns false.
     */
    private ResponseResultData.PayFailGuideInfo guideInfo;

    /**
     * Inflated with attachToRoot true, so the placeholder is added to rootView directly with no
     * separate addView.
     */
    private void addNoRecommendPayMethod(LinearLayout rootView) {
        LayoutInflater.from(getContext())
                .inflate(R.layout.epaysdk_passwd_pay_free_reason_recommend_none, rootView, true);
    }

    private void addRecommendPayMethod(LinearLayout rootView, List<ResponseResultData.RecommendPayMethod> recommendPayMethods) {
        // The combined header appears only for two or more methods: two methods give a header plus
        // two rows, and one method gives a single row.
        if (recommendPayMethods.size() > 1) {
            rootView.addView(LayoutInflater.from(getContext())
                    .inflate(R.layout.epaysdk_passwd_pay_free_reason_recommend_combine_header, rootView, false));
        }
        for (ResponseResultData.RecommendPayMethod recommendPayMethod : recommendPayMethods) {
            // Each row is inflated against rootView but not attached, so it gets the parent's
            // layout params, is bound, and is then added in list order.
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.epaysdk_passwd_pay_free_reason_recommend_paymethod, rootView, false);
            bindRecommendPayMethodView(view, recommendPayMethod);
            rootView.addView(view);
        }
    }

    private void bindRecommendPayMethodView(View view, ResponseResultData.RecommendPayMethod recommendPayMethod) {
        NetLoadImageView ivIcon = view.findViewById(R.id.iv_pay_method_icon);
        // With no icon URL, the icon is removed from the layout rather than left as an empty slot.
        if (TextUtils.isEmpty(recommendPayMethod.iconUrl)) {
            ivIcon.setVisibility(View.GONE);
        } else {
            ivIcon.setVisibility(View.VISIBLE);
            ivIcon.setImageUrl(recommendPayMethod.getIconUrl());
        }

        TextView tvPayMethod = view.findViewById(R.id.tv_pay_method);
        tvPayMethod.setText(recommendPayMethod.payMethodDesc);

        TextView tvPayMethodDesc = view.findViewById(R.id.tv_pay_method_desc);
        // These params come from inflating against the container, so changing their height here
        // takes effect when addRecommendPayMethod adds the row.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // With no tip, the row collapses to one line: its height becomes 50dp and both the icon
        // and the text block are centered vertically. The casts assume RelativeLayout params, and
        // any failure is reported instead of being thrown.
        if (TextUtils.isEmpty(recommendPayMethod.richContextTip)) {
            tvPayMethodDesc.setVisibility(View.GONE);
            // 将 View 的高度设置为 50dp
            try {
                layoutParams.height = UiUtil.dp2px(getContext(), 50);
                // 将 View 居中显示
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivIcon.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                ivIcon.setLayoutParams(params);
                LinearLayout llPayMethod = view.findViewById(R.id.ll_pay_method);
                RelativeLayout.LayoutParams llPayMethodParams = (RelativeLayout.LayoutParams) llPayMethod.getLayoutParams();
                llPayMethodParams.addRule(RelativeLayout.CENTER_VERTICAL);
                llPayMethod.setLayoutParams(llPayMethodParams);
            } catch (Throwable throwable) {
                ExceptionUtil.handleException(throwable, "EP2122");
            }
        } else {
            tvPayMethodDesc.setVisibility(View.VISIBLE);
            setupRichContextTips(tvPayMethodDesc, recommendPayMethod.richContextTip);
        }

        TextView tvAmount = view.findViewById(R.id.tv_pay_amount);
        // For example, a payAmount of "12.50" shows as "¥12.50"; an empty amount hides the field.
        if (!TextUtils.isEmpty(recommendPayMethod.payAmount)) {
            tvAmount.setVisibility(View.VISIBLE);
            tvAmount.setText(String.format("¥%s", recommendPayMethod.payAmount));
        } else {
            tvAmount.setVisibility(View.GONE);
        }
    }

    /**
     * Click span that paints its text in one fixed color with no underline and forwards taps to a
     * listener that takes no view.
     */
    public static class CustomClickableSpan extends ClickableSpan {
        interface OnClickListener {
            void onClick();
        }

        private int color;
        private OnClickListener listener;

        public CustomClickableSpan(@ColorInt int color, OnClickListener listener) {
            this.color = color;
            this.listener = listener;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // With a null listener, a tap does nothing.
            if (listener != null) {
                listener.onClick();
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(color);
            // Turns off the underline that ClickableSpan draws by default.
            ds.setUnderlineText(false);
        }
    }

    /**
     * Sends a USER_ABORT event, with the current activity, to the password-free controller; it
     * does nothing when no such controller is registered.
     */
    private void exit(String msg) {
        PasswdFreePayController controller = (PasswdFreePayController) ControllerRouter
                .getController("passwdFreePay");
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, getActivity()));
        }
    }

    /**
     * For VOUCHER coupons, builds "原价¥<orderAmount>，已减<couponAmount>". For example, 10.00 and 3.00
     * give "原价¥10.00，已减3.00". The full-width comma is where setupOrderAmount splits the styling.
     * Any other coupon type returns couponMsg as is, and an empty result hides the line.
     */
    private String getDiscountInfo() {
        if (guideInfo == null) {
            return null;
        }
        ResponseResultData.CouponInfo couponInfo = guideInfo.couponInfo;
        if (couponInfo == null) {
            return null;
        }

        // 凭证券类型时，展示原价与已减金额
        if ("VOUCHER".equalsIgnoreCase(couponInfo.couponType)) {
            try {
                return String.format("原价¥%s，已减%s", guideInfo.orderAmount, couponInfo.couponAmount);
            } catch (Exception e) {
                ExceptionUtil.uploadSentry("EP2119", e.getMessage());
            }
        }


        // 其他类型时，直接展示couponMsg
        return couponInfo.couponMsg;
    }

    private List<ResponseResultData.PayFailedReason> getFailedReasons() {
        if (guideInfo == null) {
            return null;
        }
        return guideInfo.payFailReason;
    }

    /**
     * Returns null when the fragment was created without arguments; getInstance always sets them.
     */
    private ResponseResultData.PayFailGuideInfo getGuideInfo() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return null;
        }
        return (ResponseResultData.PayFailGuideInfo) bundle.getSerializable(KEY_GUIDE_INFO);
    }

    /**
     * Keeping the guide info in the arguments lets it survive the fragment being recreated, which
     * a constructor field would not.
     */
    public static PasswdFreePayFailedGuideDialogFragment getInstance(ResponseResultData.PayFailGuideInfo guideInfo) {
        PasswdFreePayFailedGuideDialogFragment instance = new PasswdFreePayFailedGuideDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_GUIDE_INFO, guideInfo);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * For VOUCHER coupons, shows the order amount minus the coupon amount. Otherwise it returns
     * orderAmount unchanged. For example, 10.00 minus 3.00 gives "7.00".
     */
    private String getOrderAmount() {
        if (guideInfo == null) {
            return null;
        }

        if (shouldShowOriginAmountDiscountInfo()) {
            BigDecimal orderAmount = LogicUtil.getBigDecimalFromString(guideInfo.orderAmount);
            BigDecimal couponAmount = LogicUtil.getBigDecimalFromString(guideInfo.couponInfo.couponAmount);

            // The payable amount never drops to zero or below: a coupon of 8 on an order of 5
            // shows "0.01".
            if (couponAmount.compareTo(orderAmount) >= 0) {
                return "0.01";
            } else {
                BigDecimal realAmount = orderAmount.subtract(couponAmount);
                return realAmount.toString();
            }

        } else {
            return guideInfo.orderAmount;
        }
    }

    private List<ResponseResultData.RecommendPayMethod> getRecommendPayMethods() {
        if (guideInfo == null) {
            return null;
        }
        return guideInfo.recommendPayMethod;
    }

    private void onDoneClick(View view) {
        passwdFreePay();
    }

    private void onSwitchNormalPayClick(View view) {
        normalPay();
    }

    /**
     * Opens the link target inside the SDK's WebViewActivity.
     */
    private void openLink(URLSpan urlSpan) {
        WebViewActivity.launch(getContext(), urlSpan.getURL());
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupViews runs before the wrapper is returned, so guideInfo is set and every section is
        // filled before the view is shown.
        View mainView = inflater.inflate(R.layout.epaysdk_frag_passwd_pay_failed_guide, container, false);
        setupViews(mainView);
        return new MockDialogFragmentLayout(inflater.getContext(), mainView);
    }

    private void onCloseClick(View view) {
        // When the business type is 1, closing falls back to the normal pay flow instead of
        // aborting.
        if (CoreData.biz.type() == 1) {
            startCommonPay();
        } else {
            exit("close");
        }
    }

    /**
     * 正常支付方式
     */
    private void normalPay() {
        // Same branching as the close button: type 1 continues with normal pay, and every other
        // type aborts.
        if (CoreData.biz.type() == 1) {
            startCommonPay();
        } else {
            exit("");
        }
    }

    private void passwdFreePay() {
        // Dismisses first. With no controller registered, dismissal is all that happens.
        dismissAllowingStateLoss();
        PasswdFreePayController controller = (PasswdFreePayController) ControllerRouter
                .getController("passwdFreePay");
        if (controller != null) {
            // 把guideInfo交给controller，再重新发起免密支付
            controller.payFailGuideInfo = guideInfo;
            // Passes the activity before finishing it, so the restarted flow receives a live
            // activity.
            controller.startPasswdFreePay(getActivity());
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    private void setupActionButton(View view) {
        Button btnDone = view.findViewById(R.id.btn_done);
        // An empty server label keeps the button text from the layout; the same rule applies to
        // the switch link below.
        if (guideInfo != null && !TextUtils.isEmpty(guideInfo.confirmButtonMsg)) {
            btnDone.setText(guideInfo.confirmButtonMsg);
        }
        btnDone.setOnClickListener(v -> onDoneClick(v));

        TextView tvSwitchNormalPay = view.findViewById(R.id.tv_switch_normal_pay);
        if (guideInfo != null && !TextUtils.isEmpty(guideInfo.buttonMsg)) {
            tvSwitchNormalPay.setText(guideInfo.buttonMsg);
        }
        tvSwitchNormalPay.setOnClickListener(v -> onSwitchNormalPayClick(v));
    }

    private void setupFailedReasons(View view) {
        LinearLayout failedReasons = view.findViewById(R.id.llyt_failed_reason);
        List<ResponseResultData.PayFailedReason> failedReasonList = getFailedReasons();

        // With no reasons, the container stays empty and an error report is uploaded.
        if (failedReasonList == null || failedReasonList.isEmpty()) {
            // 失败原因为空，上报异常日志
            ExceptionUtil.uploadSentry("EP2120", "no failed reasons");
            return;
        }

        // One row per reason, each showing its pay method and reason text, in list order.
        for (ResponseResultData.PayFailedReason failedReason : failedReasonList) {
            View failedReasonView = LayoutInflater.from(getContext()).inflate(R.layout.epaysdk_passwd_pay_free_reason_item, failedReasons, false);
            TextView tvPayMethod = failedReasonView.findViewById(R.id.tv_pay_method);
            tvPayMethod.setText(failedReason.payMethodDesc);

            TextView tvReason = failedReasonView.findViewById(R.id.tv_reason);
            tvReason.setText(failedReason.reason);
            failedReasons.addView(failedReasonView);
        }
    }

    private void setupOrderAmount(View view) {
        TextView tvOrderAmount = view.findViewById(R.id.tv_order_amount);
        tvOrderAmount.setText(getOrderAmount());

        TextView tvDiscountInfo = view.findViewById(R.id.tv_discount_info);
        String discountInfo = getDiscountInfo();
        if (TextUtils.isEmpty(discountInfo)) {
            tvDiscountInfo.setVisibility(View.GONE);
        } else {
            tvDiscountInfo.setVisibility(View.VISIBLE);
            // For VOUCHER text, strikes through everything before the full-width comma and dims it
            // through the comma. In "原价¥10.00，已减3.00" the comma is at index 8, so the strike
            // covers 0 to 8 and the color covers 0 to 9. Text without a comma is shown unstyled.
            if (shouldShowOriginAmountDiscountInfo()) {
                SpannableString spannableString = new SpannableString(discountInfo);
                int targetIndex = discountInfo.indexOf("，");
                if (targetIndex != -1) {
                    StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                    spannableString.setSpan(strikethroughSpan, 0, targetIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan spanForeground = new ForegroundColorSpan(getResources().getColor(R.color.epaysdk_v2_low_primary));
                    spannableString.setSpan(spanForeground, 0, targetIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                tvDiscountInfo.setText(spannableString);
            } else {
                tvDiscountInfo.setText(discountInfo);
            }
        }
    }

    private void setupRecommendPayMethod(View view) {
        List<ResponseResultData.RecommendPayMethod> recommendPayMethods = getRecommendPayMethods();

        LinearLayout recommendPayMethod = view.findViewById(R.id.llyt_recommend_paymethod);
        // A null or empty list shows the "no recommendation" layout instead.
        if (recommendPayMethods == null || recommendPayMethods.isEmpty()) {
            addNoRecommendPayMethod(recommendPayMethod);
        } else {
            addRecommendPayMethod(recommendPayMethod, recommendPayMethods);
        }
    }

    /**
     * Parses the tip as HTML and replaces each link span with a CustomClickableSpan over the same
     * range. Taps then open the URL in WebViewActivity, in the link color with no underline. Null
     * views and empty text are ignored.
     */
    private void setupRichContextTips(TextView targetTextView, String textWithTips) {
        if (targetTextView == null || TextUtils.isEmpty(textWithTips)) {
            return;
        }
        Spannable spanText;
        // API 24 and above needs the flag-taking fromHtml overload; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanText = (Spannable) Html.fromHtml(textWithTips, Html.FROM_HTML_MODE_COMPACT); // for 24 api and more
        } else {
            spanText = (Spannable) Html.fromHtml(textWithTips); // or for older api
        }

        URLSpan[] spans = spanText.getSpans(0, spanText.length(), URLSpan.class);
        for (URLSpan urlSpan : spans) {
            int start = spanText.getSpanStart(urlSpan);
            int end = spanText.getSpanEnd(urlSpan);

            // The original URLSpan is removed first, so only the custom span reacts to a tap on
            // that range.
            spanText.removeSpan(urlSpan);
            spanText.setSpan(
                    new CustomClickableSpan(
                            ContextCompat.getColor(getContext(), R.color.epaysdk_v2_text_link),
                            () -> openLink(urlSpan)),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        targetTextView.setText(spanText);
        // Clickable spans receive taps only with LinkMovementMethod; the transparent highlight
        // hides the press background it would draw.
        targetTextView.setMovementMethod(LinkMovementMethod.getInstance());
        targetTextView.setHighlightColor(Color.TRANSPARENT);
    }

    private void setupViews(View view) {
        FragmentTitleBar topBar = view.findViewById(R.id.ftb);
        // The close listener is attached before the guide-info check, so the title bar still works
        // if setup stops early.
        topBar.setCloseListener(v -> onCloseClick(v));

        guideInfo = getGuideInfo();
        // Without guide info, the flow aborts and no section is filled.
        if (guideInfo == null) {
            exit("no guide info");
            return;
        }

        setupOrderAmount(view);
        setupFailedReasons(view);
        setupRecommendPayMethod(view);
        setupActionButton(view);

    }

    /**
     * True only for a coupon whose type is "VOUCHER", ignoring case. getOrderAmount and
     * setupOrderAmount both use it, so the reduced amount and the struck-through original price
     * always appear together.
     */
    private boolean shouldShowOriginAmountDiscountInfo() {
        if (guideInfo == null) {
            return false;
        }
        ResponseResultData.CouponInfo couponInfo = guideInfo.couponInfo;
        if (couponInfo == null) {
            return false;
        }

        // 凭证券类型时，展示原价与已减金额
        if ("VOUCHER".equalsIgnoreCase(couponInfo.couponType)) {
            return true;
        } else {
            return false;
        }
    }

    private void startCommonPay() {
        PasswdFreePayController controller = (PasswdFreePayController) ControllerRouter.getController("passwdFreePay");
        // With no password-free controller registered, falls back to exit.
        if (controller == null) {
            exit("");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // Tells the pay flow it was started from password-free pay.
        LogicUtil.jsonPut(jsonObject, "isFromPasswdFreePay", Boolean.TRUE);
        ControllerRouter.route("pay",
                getActivity(),
                jsonObject,
                new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        // Rewraps the pay result's code and message as an event with
                        // isPasswdFreePay set to 0, so the password-free controller ends with the
                        // normal-pay outcome.
                        BaseEvent baseEvent = new BaseEvent(result.code, result.msg, getActivity());
                        JSONObject obj = new JSONObject();
                        LogicUtil.jsonPut(obj, "isPasswdFreePay", 0);
                        baseEvent.obj = obj;
                        controller.deal(baseEvent);
                    }
                });
    }
}
