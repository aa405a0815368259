/*
 * Presenter for the pay flow's add-card screen that adds a marketing banner, pay-specific card
 * request fields, a pay bank-list fragment and an extra entry event to the shared
 * AddCardPresenter. After the parent's preInitView, it fetches marketing info and fills the header
 * banner, hiding it for pre-authorisation payments or when the request fails. Card data requests
 * carry the biz type, plus the pay controller's bankStyleId when one is set.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.biz.AddCardUtils;
import com.netease.epay.sdk.base_card.presenter.AddCardPresenter;
import com.netease.epay.sdk.base_card.ui.AddCardFragment;
import com.netease.epay.sdk.base_card.ui.CardBankListFragment;
import com.netease.epay.sdk.base_pay.biz.OtherTrackEventBiz;
import com.netease.epay.sdk.base_pay.model.MarketData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

/**
 * 添加卡页面
 */
public class PayAddCardPresenter extends AddCardPresenter {

    public PayAddCardPresenter(AddCardFragment fragment) {
        super(fragment);
    }

    /**
     * 查询营销信息  以及  设置营销View
     */
    private void queryAdvInfos() {
        // 预授权不查营销
        if ("preAuth".equals(BaseData.payType)) {
            // Pre-authorisation payments skip the request and hide the banner at once.
            setAdvViews(null, null);

        } else {
            JSONObject json = new JsonBuilder().build();
            LogicUtil.jsonPut(json, "position", "0");
            // The request asks for market position 0; an unhandled failure hides the banner, and
            // success shows the returned title and description.
            HttpClient.startRequest("get_market_position.htm", json, false, actv, new NetCallback<MarketData>() {
                @Override
                public void onUnhandledFail(FragmentActivity host, NewBaseResponse response) {
                    setAdvViews(null, null);
                }

                @Override
                public void success(FragmentActivity host, MarketData marketData) {
                    setAdvViews(marketData.title, marketData.desc);
                }
            }, false);
        }
    }

    private void setAdvViews(String advTitle, final String advMsg) {
        View headerView = host.getHeaderView();
        // Without a header view there is nowhere to show the banner, so nothing changes.
        if (headerView == null) {
            return;
        }
        RelativeLayout advLayout = headerView.findViewById(R.id.llAdvertisement);
        // An empty title hides the whole banner whatever the description holds.
        if (TextUtils.isEmpty(advTitle)) {
            advLayout.setVisibility(View.GONE);
        } else {
            advLayout.setVisibility(View.VISIBLE);
            TextView desc = advLayout.findViewById(R.id.tvDesc);
            desc.setText(advTitle);
            View ivMore = advLayout.findViewById(R.id.iv_more);
            // An empty description hides the more arrow, and this call sets no click listener.
            if (TextUtils.isEmpty(advMsg)) {
                ivMore.setVisibility(View.GONE);
            } else {
                ivMore.setVisibility(View.VISIBLE);

                // Tapping the banner opens a dialog titled as activity details that shows the
                // description.
                advLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 点击营销活动，弹框展示简介
                        LogicUtil.showFragmentInActivity(new TitleMessageFragment.Builder().setTitle("活动详情")
                                .setMsg(advMsg).build(), actv);
                    }
                });
            }
        }
    }

    @Override
    protected JSONObject getJsonForCard() {
        JSONObject json = new JsonBuilder().addBizType().build();
        PayController payController = (PayController) ControllerRouter.getController("pay");
        // bankStyleId is added only when the pay controller exists and holds a non-empty value;
        // otherwise the request carries just the biz type.
        if (payController != null && !TextUtils.isEmpty(payController.bankStyleId)) {
            LogicUtil.jsonPut(json, "bankStyleId", payController.bankStyleId);
        }
        return json;
    }

    @Override
    protected void preInitView() {
        super.preInitView();
        // The marketing query runs after the parent's view preparation.
        queryAdvInfos();
    }

    @Override
    protected CardBankListFragment getCardBankListFragment(String bankStyleId) {
        return PayCardBankListFragment.getInstance(bankStyleId);
    }

    @Override
    public void trackEnterBiz() {
        super.trackEnterBiz();

        // The event is skipped when the host or its activity is gone; otherwise ENTER_BIND_HOME is
        // sent with pay method newQuick and Y or N for whether bank card OCR is enabled.
        if (host != null && host.getActivity() != null) {
            OtherTrackEventBiz otherTrackEventBiz = new OtherTrackEventBiz("ENTER_BIND_HOME");
            otherTrackEventBiz.execute(host.getActivity(), "newQuick", AddCardUtils.isOcrEnable(host.getActivity()) ? "Y" : "N", null);
        }
    }
}
