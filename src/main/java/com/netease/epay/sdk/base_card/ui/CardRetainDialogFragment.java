/*
 * Shows a full-screen retention dialog when the user is about to leave card binding. onCreateView
 * parses a JSON list of retention options from the arguments and adds one row per option under the
 * content layout. A row click is routed to one Callback method according to the option's way.
 * Every exit path ends in onDialogBackPressed: a row click, the quit button, the continue button
 * and back. That method dismisses the dialog, finishes the host activity and clears the callback.
 * The callback is a static field set by newInstance, so it must be created through newInstance,
 * and only the most recently created instance's callback is live.
 */
package com.netease.epay.sdk.base_card.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.model.QueryRetentionInfos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CardRetainDialogFragment extends SdkFragment implements IFullScreenDialogFragment, View.OnClickListener {
    private static final String KEY_RETENTION_INFOS = "retentionInfos";
    private ArrayList<QueryRetentionInfos.RetentionInfo> retentionInfos;
    /**
     * Static, so it is shared by all instances and replaced by each newInstance call. Once
     * onDialogBackPressed nulls it, later clicks skip the callback but still close the dialog.
     */
    private static Callback callback;

    private void addRetentionInfoView(LinearLayout parent, final QueryRetentionInfos.RetentionInfo info) {
        View view;
        // Every way other than USE_COUPON, including null, gets the plain title-plus-action row;
        // coupon options get the discount layout with a tag.
        if (!"USE_COUPON".equals(info.way)) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.epaysdk_item_card_retain, null);
            TextView tv_title = view.findViewById(R.id.tv_item_card_retain_title);
            TextView tv_way = view.findViewById(R.id.tv_item_card_retain_action);
            tv_title.setText(info.getTitle());
            tv_way.setText(info.getWayContent());
        } else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.epaysdk_item_card_retain_discount, null);
            TextView tv_tag = view.findViewById(R.id.tv_item_card_retain_tag);
            View rl_has_amount = view.findViewById(R.id.rl_item_card_retain_discount_has_amount);
            View rl_no_amount = view.findViewById(R.id.rl_item_card_retain_discount_no_amount);
            // With no coupon description the amount block is hidden and the title is shown in the
            // no-amount variant instead.
            if (TextUtils.isEmpty(info.getCouponDesc())) {
                rl_has_amount.setVisibility(View.GONE);
                rl_no_amount.setVisibility(View.VISIBLE);
                TextView tv_no_amount = view.findViewById(R.id.tv_item_card_retain_discount_content);
                tv_no_amount.setText(info.getTitle());
            } else {
                rl_has_amount.setVisibility(View.VISIBLE);
                rl_no_amount.setVisibility(View.GONE);
                TextView tv_amount = view.findViewById(R.id.tv_item_card_retain_discount_amount);
                TextView tv_title = view.findViewById(R.id.tv_item_card_retain_content);
                SpannableString string = new SpannableString(info.getCouponDesc());
                if (info.getCouponDesc().startsWith("¥")) {
                    // 金额区域，字号变大
                    string.setSpan(new AbsoluteSizeSpan(15, true), 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    string.setSpan(new AbsoluteSizeSpan(22, true), 2, info.getCouponDesc().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                tv_amount.setText(string);
                tv_title.setText(info.getTitle());
            }
            // The tag text comes from the raw content field, and only coupon rows have a tag.
            tv_tag.setText(info.content);
        }
        // The click is bound to this row's own info, so each row reports its own way to
        // onRetentionInfoClick.
        view.setOnClickListener(v -> onRetentionInfoClick(info, v));
        parent.addView(view);
    }

    /**
     * Maps the option's way to a callback: ADD_CARD calls onOneKeyBind, USE_COUPON calls onAddCard
     * and QUERY_CARD calls onQueryCard, each after a tracking event. An unknown way, or a null
     * callback, triggers nothing.
     */
    private void onRetentionInfoClick(QueryRetentionInfos.RetentionInfo info, View v) {
        if (callback != null) {
            if ("ADD_CARD".equals(info.way)) {
                // 忘记卡号
                trackData("cancelPop", "cardNoForget", "click", null);
                callback.onOneKeyBind();
            } else if ("USE_COUPON".equals(info.way)) {
                // 使用优惠券
                trackData("cancelPop", "cardCouponUse", "click", null);
                callback.onAddCard();
            } else if ("QUERY_CARD".equals(info.way)) {
                // 无法选中银行卡
                trackData("cancelPop", "cardNoSelect", "click", null);
                callback.onQueryCard();
            }
        }
        // Runs for every row click, whether or not a callback fired, so choosing an option always
        // closes the dialog and its activity.
        onDialogBackPressed();
    }

    /**
     * Styles the two buttons in code. The right button gets the primary fill; the left gets a 1px
     * border with a transparent fill. Both use 8dp corners, and both share this fragment as their
     * click listener.
     */
    private void initBottomView(View v) {
        Button btnRight = v.findViewById(R.id.btn_right);
        btnRight.setOnClickListener(this);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(getResources().getColor(R.color.epaysdk_v3_Btn_Primary));
        bg.setCornerRadius(UiUtil.dp2px(getContext(), 8));
        btnRight.setBackground(bg);

        Button btnLeft = v.findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(this);
        GradientDrawable bg1 = new GradientDrawable();
        bg1.setStroke(1, getResources().getColor(R.color.epaysdk_v3_Border));
        bg1.setColor(Color.TRANSPARENT);
        bg1.setCornerRadius(UiUtil.dp2px(getContext(), 8));
        btnLeft.setBackground(bg1);
    }

    private void initRetentionInfo(View v) {
        // With no parsed options, no rows are added and the content area keeps whatever the layout
        // defines.
        if (retentionInfos == null || retentionInfos.isEmpty())
            return;
        LinearLayout ll_content = v.findViewById(R.id.ll_content);
        for (QueryRetentionInfos.RetentionInfo info : retentionInfos) {
            addRetentionInfoView(ll_content, info);
        }
    }

    /**
     * Sets the static callback before the fragment exists. The option JSON is stored as a string
     * and only parsed when the view is created.
     */
    public static CardRetainDialogFragment newInstance(Callback back, String retentionInfos) {
        callback = back;
        CardRetainDialogFragment fragment = new CardRetainDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_RETENTION_INFOS, retentionInfos);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the left button reports onExit. Any other click reaching this listener, which here
        // is the right button, is tracked as continue.
        if (id == R.id.btn_left) {
            // 确认退出
            if (callback != null) {
                callback.onExit();
            }
            trackData("cancelPop", "quitButton", "click", null);
        } else {
            // 继续绑卡
            trackData("cancelPop", "continueButton", "click", null);
        }
        // Both branches end here, so the continue button also dismisses the dialog and finishes
        // the host activity.
        onDialogBackPressed();
    }


    /**
     * Dismisses with state loss allowed, finishes the host activity, then drops the static
     * callback. Returning true marks back as consumed.
     */
    @Override
    public boolean onDialogBackPressed() {
        dismissAllowingStateLoss();
        getActivity().finish();
        callback = null;
        return true;
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Parsing happens on each view creation, so a recreated view rebuilds the list from the
        // same argument string. An empty or missing string leaves retentionInfos as it was.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String infos = bundle.getString(KEY_RETENTION_INFOS);
            if (!TextUtils.isEmpty(infos)) {
                retentionInfos = LogicUtil.json2Array(infos, QueryRetentionInfos.RetentionInfo.class);
            }
        }
        // The layout is inflated without a parent and wrapped in MockDialogFragmentLayout, which
        // is what the overridden return type requires.
        View v = inflater.inflate(R.layout.epaysdk_frag_card_retain, null);
        initBottomView(v);
        initRetentionInfo(v);
        return new MockDialogFragmentLayout(getContext(), v);
    }

    /**
     * Same extra fields as the other card screens, but events go under the "addCard" scene, and
     * the caller's map, if given, is modified in place.
     */
    public void trackData(String page, String action, String eventType, Map<String, String> params) {
        if (params == null)
            params = new HashMap<>();
        params.put("bizNo", BaseData.getBus().orderId);
        params.put("isRealName", String.valueOf(BaseData.isRealName()));
        params.put("epayBizType", CoreData.biz.getBindCardEpayBizType());
        EpayDaTrackUtil.trackEvent("cardBind", "addCard", page, action, eventType, params);
    }

    /**
     * Implemented by the host that shows this dialog. The three option methods map to ways as in
     * onRetentionInfoClick; onExit is only called from the quit button.
     */
    public interface Callback {
        void onAddCard();

        void onOneKeyBind();

        void onQueryCard();

        void onExit();
    }
}
