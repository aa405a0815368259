/*
 * Shows the dialog that tries to keep the user from abandoning a payment. The static entry point
 * either shows it at once or first fetches a retention coupon, and stores the result in the static
 * retainDiscountInfo. The callback is kept in a static field before the fragment exists. When the
 * view is created, the fragment reads needDiscount and tickCount from its arguments, picks a
 * layout, and renders one of two things: a coupon body, or a normal message (promotion text,
 * long-time text, or a live countdown). Each button click sends a tracking event and then clears
 * both static fields.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.image.BitmapDownloader;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.RetainGuidePopActionTrackEventBiz;
import com.netease.epay.sdk.base_pay.biz.RetainGuidePopTrackEventBiz;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.RetainDiscountInfo;
import com.netease.epay.sdk.pay.HomePageRequest;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.GetOrderRetentionCouponBiz;

import java.util.concurrent.TimeUnit;

/**
 * 支付挽留弹窗，包括优惠券挽留
 */
public class PayRetainDialogFragment extends SdkFragment implements View.OnClickListener {

    /**
     * True only when a coupon was fetched and its isValid() returned true; together with
     * retainDiscountInfo it selects the coupon rendering.
     */
    private boolean needDiscount;
    private long tickCount;// 支付剩余时间（s）

    private TextView tvTitle;
    private TextView tvMsg;
    private Button btnLeft;// 取消支付按钮
    private Button btnRight;// 继续支付按钮
    private CountDownTimer tickCountDownTimer;// 倒计时Timer
    /**
     * Set only by initNormalMsg, so on the coupon path it stays null and the click tracking events
     * carry null.
     */
    private String retainType;// 挽留类型
    /**
     * Static, so a later newInstance call overwrites it for any dialog already showing; onClick
     * resets it to null.
     */
    private static Callback callback;
    private static final String KEY_NEED_DISCOUNT = "needDiscount";
    private static final String KEY_TICK_COUNT = "tickCount";
    /**
     * Static, written by the fetch callback before the fragment is created and read during view
     * creation; onClick resets it to null.
     */
    private static RetainDiscountInfo retainDiscountInfo;


    /**
     * 是否有优惠文本
     */
    private boolean hasDiscountMsg() {
        // Both the amount and the description must be non-empty; one alone does not count as
        // promotion text.
        return !TextUtils.isEmpty(BaseData.retentionCouponAmount) && !TextUtils.isEmpty(BaseData.retentionCouponDesc);
    }

    /**
     * 剩余时间是否超过一小时
     */
    private boolean hasLongRemainTime() {
        // Strictly greater: 3601 s gives true, while 3600 s gives false and leads to the
        // countdown.
        return tickCount > TimeUnit.HOURS.toSeconds(1);
    }

    private boolean hasRetentionCoupon() {
        // needDiscount alone is not enough, because the static coupon info may already have been
        // cleared by a click.
        return needDiscount && retainDiscountInfo != null;
    }

    /**
     * 依据优惠文本及时间渲染
     */
    private void initMsg(View view) {
        if (hasRetentionCoupon()) {
            showDiscountView(view);
        } else {
            initNormalMsg(view);
        }
    }

    private void initNormalMsg(View view) {
        // Priority order: the global promotion text wins over any time-based text, and the
        // remaining time decides only when there is no promotion.
        if (hasDiscountMsg()) {
            showDiscountMsg(view, BaseData.retentionCouponAmount, BaseData.retentionCouponDesc, true);
            retainType = "promotion";
        } else if (hasLongRemainTime()) {
            showLongTimeMsg();
            retainType = "normal";
        } else {
            showShortTimeMsg();
            retainType = "count_time";
        }
        // 挽留弹窗打点
        new RetainGuidePopTrackEventBiz().execute(getActivity(), retainType);
    }

    /**
     * 剩余时间不超过一小时时展示的倒计时文案与交互
     */
    private void showShortTimeMsg() {
        // Ticks once per second over the whole remaining time, for example 90 s becomes 90000 ms.
        tickCountDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(tickCount), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateShortTimeMsg(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // When time runs out the dialog closes itself; no callback is invoked.
                dismissAllowingStateLoss();
            }
        };
        // Renders the starting value synchronously, so the message is filled before the timer's
        // first tick arrives.
        updateShortTimeMsg(tickCount);
        tickCountDownTimer.start();
    }

    /**
     * 展示短时间文案
     */
    private void updateShortTimeMsg(long second) {

        // Splits the seconds into mm:ss without capping the minutes, for example 125 s gives
        // "02:05" and 3600 s gives "60:00".
        long minute = TimeUnit.SECONDS.toMinutes(second);
        second = second - TimeUnit.MINUTES.toSeconds(minute);
        try {
            String temp = String.format("%02d:%02d", minute, second);
            String content = getString(R.string.epaysdk_pay_retain_lt_hour, temp);
            tvMsg.setText(Html.fromHtml(content));
        } catch (Exception e) {
            showLongTimeMsg();
            ExceptionUtil.handleException(e, "EP1982");
        }
    }

    /**
     * 剩余时间超过一小时时的文案
     */
    private void showLongTimeMsg() {
        tvMsg.setText(R.string.epaysdk_pay_retain_gt_hour);
    }


    /**
     * 新建实例
     *
     * @param callback callback
     * @param tickCount 支付剩余时间（s）
     */
    private static PayRetainDialogFragment newInstance(Callback callback,boolean needDiscount, long tickCount) {
        // The callback goes into a static field rather than the Bundle; only the flag and the
        // seconds survive as arguments.
        PayRetainDialogFragment.callback = callback;
        PayRetainDialogFragment payRetainDialogFragment = new PayRetainDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_NEED_DISCOUNT,needDiscount);
        bundle.putLong(KEY_TICK_COUNT, tickCount);
        payRetainDialogFragment.setArguments(bundle);
        return payRetainDialogFragment;
    }

    /**
     * 唤起支付挽留弹窗
     *
     * @param activity activity
     * @param callback callback
     * @param needDiscount 是否需要领取优惠券
     * @param tickCount 支付剩余时间
     */
    public static void showPayRetainDialogFragment(FragmentActivity activity, final Callback callback, boolean needDiscount , final long tickCount) {
        // Without a discount the dialog is shown immediately, and no network request is made.
        if(!needDiscount){
            LogicUtil.showFragmentKeepAll(newInstance(callback,false, tickCount), "retainDialog", activity);
        }else{
            new GetOrderRetentionCouponBiz((PayingActivity) activity).refreshHomeData(new NetCallback<RetainDiscountInfo>() {
                @Override
                public void success(FragmentActivity activity, RetainDiscountInfo result) {
                    // A null success result shows no dialog at all.
                    if(result != null){
                        retainDiscountInfo = result;
                        // needDiscount becomes isValid(), so an invalid coupon falls back to the
                        // normal message even though retainDiscountInfo stays set.
                        LogicUtil.showFragmentKeepAll(newInstance(callback, retainDiscountInfo.isValid(), tickCount), "retainDialog", activity);
                    }
                }

                @Override
                public boolean parseFailureBySelf(NewBaseResponse loadBase) {
                    // A failed coupon request still shows the dialog, in its plain form without a
                    // discount.
                    LogicUtil.showFragmentKeepAll(newInstance(callback, false, tickCount), "retainDialog", activity);
                    return true;
                }
            });
        }
    }

    private static void showCouponImg(final View view) {
        // With no picture URL the fallback text is shown in place of the image.
        if(TextUtils.isEmpty(retainDiscountInfo.pictureUrl)){
            showCouponMsg(view,retainDiscountInfo.pictureLoadFailText);
        }else{
            final NetLoadImageView ivCouponImg = view.findViewById(R.id.iv_coupon_img);
            final String loadFailText = retainDiscountInfo.pictureLoadFailText;
            ivCouponImg.setVisibility(View.VISIBLE);
            // Posted so that it runs after layout, when the width is known; the height becomes a
            // third of the width, for example 720 px gives 240 px.
            ivCouponImg.post(new Runnable() {
                @Override
                public void run() {
                    int imageHeight = ivCouponImg.getWidth()/3; // 高度取宽度的三分之一
                    ivCouponImg.getLayoutParams().height = imageHeight;
                    ivCouponImg.requestLayout();
                }
            });
            ivCouponImg.setOnLoadImageListener(new BitmapDownloader.BitmapDownloadListener(){

                @Override
                public void onSuccess(String url, Bitmap bitmap) {

                }

                @Override
                public void onFailed(String url) {
                    // The view changes are dispatched to the UI thread, because this listener
                    // gives no guarantee about which thread it runs on.
                    UIDispatcher.runOnUiThread(null, new Runnable() {
                        @Override
                        public void run() {
                            ivCouponImg.setVisibility(View.GONE);
                            showCouponMsg(view, loadFailText);
                        }
                    });
                }
            }).setImageUrl(retainDiscountInfo.pictureUrl);
        }
    }

    private static void showCouponMsg(View view,String msg) {
        TextView tvCouponMsg = view.findViewById(R.id.tv_coupon_msg);
        tvCouponMsg.setVisibility(View.VISIBLE);
        // The message is parsed as HTML, so markup sent by the server is rendered rather than
        // shown literally.
        tvCouponMsg.setText(Html.fromHtml(msg));
    }

    /**
     * 优惠文本处理
     *
     * @param view          view
     * @param discount      优惠额度
     * @param discountText  优惠文本
     * @param hasPrefix     是否带金额符号前缀
     */
    private void showDiscountMsg(View view, String discount, String discountText,boolean hasPrefix) {
        RelativeLayout rlContent = view.findViewById(R.id.rlContent);
        rlContent.setVisibility(View.VISIBLE);

        // If either string is empty, the container stays visible but neither the amount nor the
        // message is filled in.
        if (!TextUtils.isEmpty(discount) && !TextUtils.isEmpty(discountText)) {

            int textSize;
            // The amount's size in dp shrinks with its length: "100" gets 24, "12.50" (five
            // characters) gets 20, and "123.45" gets 16.
            if (discount.length() >= 6) {
                textSize = 16;
            } else if (discount.length() == 5) {
                textSize = 20;
            } else {
                textSize = 24;
            }

            tvMsg.setText(discountText);

            SpannableString span;
            if(hasPrefix){
                // The currency sign always uses 16dp, and the rest uses the size chosen by length;
                // for "8.8" the sign covers index 0 to 1 and "8.8" covers 1 to 4 at 24dp.
                span = new SpannableString("¥" + discount);
                AbsoluteSizeSpan prefix = new AbsoluteSizeSpan(16, true);
                span.setSpan(prefix, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                AbsoluteSizeSpan suffix = new AbsoluteSizeSpan(textSize, true);
                span.setSpan(suffix, 1, span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }else {
                span = new SpannableString(discount);
                AbsoluteSizeSpan suffix = new AbsoluteSizeSpan(textSize, true);
                span.setSpan(suffix, 0, span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            TextView tvAmount = view.findViewById(R.id.tv_amount);
            tvAmount.setText(span);
        }
    }

    private void showDiscountView(View view){
        // An unknown popType renders no body, but the title and button overrides below still
        // apply.
        if("TEXT".equals(retainDiscountInfo.popType)){
            showCouponMsg(view, retainDiscountInfo.popText);
        }else if("COUPON".equals(retainDiscountInfo.popType)){
            showDiscountMsg(view, retainDiscountInfo.retentionCouponAmount, retainDiscountInfo.retentionCouponText,retainDiscountInfo.hasAmountSymbol());
        }else if("PICTURE".equals(retainDiscountInfo.popType)){
            showCouponImg(view);
        }
        // 剩余参数处理
        if(!TextUtils.isEmpty(retainDiscountInfo.popTitle)){
            tvTitle.setText(retainDiscountInfo.popTitle);
        }
        if(!TextUtils.isEmpty(retainDiscountInfo.abandonPayButtonText)){
            btnLeft.setText(retainDiscountInfo.abandonPayButtonText);
        }
        if(!TextUtils.isEmpty(retainDiscountInfo.continuePayButtonText)){
            btnRight.setText(retainDiscountInfo.continuePayButtonText);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle data = getArguments();
        if(data != null){
            // Without arguments the defaults false and 0 stay, so the countdown path runs with
            // zero time.
            needDiscount = data.getBoolean(KEY_NEED_DISCOUNT);
            tickCount = data.getLong(KEY_TICK_COUNT);
        }
        // Uses the same two checks as initMsg, so whichever branch runs, it runs against the
        // discount layout when coupon or promotion content exists.
        View view = inflater.inflate(hasDiscountMsg() || hasRetentionCoupon()? R.layout.epaysdk_frag_pay_retain_discount : R.layout.epaysdk_frag_pay_retain, null);
        tvTitle = view.findViewById(R.id.tv_title);
        btnLeft = view.findViewById(R.id.btn_left);
        btnRight = view.findViewById(R.id.btn_right);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        tvMsg = view.findViewById(R.id.tv_msg);
        // Must run after the views are looked up, because the rendering writes to tvMsg, tvTitle
        // and the two buttons.
        initMsg(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Fixes the width at 280dp and lets the height wrap the content; this is done in
            // onStart because the dialog window exists by then.
            getDialog().getWindow().setLayout(UiUtil.dp2px(getContext(), 280), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A timer exists only on the countdown path; cancelling it stops ticks from updating a
        // dismissed dialog.
        if (tickCountDownTimer != null) {
            tickCountDownTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left) {
            dismissAllowingStateLoss();
            // 取消支付打点
            new RetainGuidePopActionTrackEventBiz().execute(getActivity(), retainType, "click_cancel");
            // 取消支付后重置查询挽留优惠券标记
            BaseData.queryRetentionCouponFlag = false;

            if (callback != null) {
                callback.onAbort();
            }
        } else if (id == R.id.btn_right) {
            // 继续支付打点
            new RetainGuidePopActionTrackEventBiz().execute(getActivity(),retainType,"click_continue");
            // After a shown coupon, continuing sets the query flag and reloads the home data
            // before returning to the pay page; a failed reload just closes the dialog.
            if(this.hasRetentionCoupon()){
                // 标记需要查询挽留优惠券后刷新首页数据
                BaseData.queryRetentionCouponFlag = true;
                new HomePageRequest((PayingActivity) getActivity()).refreshHomeData(new NetCallback<HomeData>() {
                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse loadBase) {
                        dismissAllowingStateLoss();
                        return true;
                    }

                    @Override
                    public void success(FragmentActivity activity, HomeData result) {
                        if (null != result) {
                            // 重置当前选中的支付工具
                            PayData.nowPayChooser = null;
                            result.initHomeData(activity);
                        }
                        // Dismisses first, then asks the hosting PayingActivity to show its
                        // current pay fragment with the refreshed data.
                        dismissAllowingStateLoss();
                        if(getActivity() instanceof PayingActivity){
                            ((PayingActivity) getActivity()).showCurrentPayFragment();
                        }
                    }
                });
            } else{
                dismissAllowingStateLoss();
            }
        }
        // Runs after either button; the asynchronous home-data callback does not read these
        // fields, so clearing them here does not affect it.
        callback = null;
        retainDiscountInfo = null;
    }

    /**
     * Notified only when the user abandons the payment; continuing has no callback.
     */
    public interface Callback {
        void onAbort();
    }

}
