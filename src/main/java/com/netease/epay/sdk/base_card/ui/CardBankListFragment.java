/*
 * Shows a list of banks passed in as JSON. onCreate parses the JSON argument or sets dataLost when
 * it is empty, and onCreateView then either backs out at once or builds the list with
 * CardBankListAdapter. Tapping a bank records a click event and opens the detail screen through
 * CardBankDetailHelper. The arguments bundle is saved in onSaveInstanceState and read back when
 * getArguments returns null, and every event goes through trackData, which adds shared fields and
 * lets subclasses append more through appendAttrs.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.util.inbar.InnerBarUtils;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.biz.CardBankDetailHelper;
import com.netease.epay.sdk.base_card.model.SupportAddBank;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CardBankListFragment extends FullSdkFragment {
    protected static final String KEY_BANK_JSON = "epay_bundle_bank_json";
    /**
     * Key under which onSaveInstanceState stores the entire arguments bundle.
     */
    protected static final String KEY_CHOOSE_BANK_SAVE_DATA = "epay_bundle_chooseBank_onSaveInstanceState";


    /**
     * Set in onCreate when the JSON argument is missing or empty; onCreateView then backs out
     * instead of building the list.
     */
    private boolean dataLost = false;
    private ArrayList<SupportAddBank> banks = null;
    private CardBankListAdapter adapter;

    public static CardBankListFragment getInstance(String bankJson) {
        CardBankListFragment fragment = new CardBankListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_BANK_JSON, bankJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void back(View v) {
        super.back(v);
        // The back event is tracked after the parent's back handling has run.
        trackData("topNavigationBar", "back", "click", null);
    }

    @Override
    protected void initStatusBarColor() {
        int statusBarColor = LightDarkSupport.getColor(getContext(), "epaysdk_nav_bg", R.color.epaysdk_v3_BG_Low);
        InnerBarUtils.initStatusBarColor(getActivity(), statusBarColor);
    }

    /**
     * Called after layout so that it reads measured heights. If the list plus the 44dp and 70dp
     * margins fits in parentView, the layout's bottom logo is shown; otherwise a logo with 25dp
     * top padding is added as a list footer. For example, if the margins convert to 132px and
     * 210px, a 700px list in a 1000px parent totals 1042px, so the footer path is taken.
     */
    private void showBottomLogo(View parentView, ListView lvBanks) {
        int totalHeight = parentView.getHeight();
        //如果列表高度小于parentView的高度，贴底显示。
        if (lvBanks.getHeight() + UiUtil.dp2px(getContext(), 44) + UiUtil.dp2px(getContext(), 70) <= totalHeight) {
            View iv = findV(R.id.iv_bottom_logo);
            if(iv != null) {
                iv.setVisibility(View.VISIBLE);
            }
        } else {
            LinearLayout footLL = new LinearLayout(getContext());
            ImageView iv = new ImageView(getContext());
            iv.setImageResource(R.drawable.epaysdk_actv_bg_withlogo_nocolor);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            iv.setPadding(0, UiUtil.dp2px(getContext(), 25), 0, 0);
            footLL.addView(iv, lp);
            lvBanks.addFooterView(footLL);
        }
    }

    /**
     * Subclasses may override this; the cast requires the host activity to be a
     * FragmentLayoutActivity.
     */
    protected void jumpToCardBankDetail(String chooseBankString) {
        CardBankDetailHelper detailHelper = new CardBankDetailHelper();
        detailHelper.jumpToCardBankDetail((FragmentLayoutActivity) getActivity(), chooseBankString);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The enter event is tracked before the arguments are read, so it fires even when the data
        // turns out to be lost.
        trackData(null, null, "enter", null);
        Bundle args = getArguments();
        // Falls back to the bundle stored by onSaveInstanceState when the fragment has no
        // arguments.
        if (args == null && savedInstanceState != null) {
            args = savedInstanceState.getBundle(KEY_CHOOSE_BANK_SAVE_DATA);
        }
        // Reset on each creation so that a restored instance evaluates its data again.
        dataLost = false;
        // With no arguments at all, banks stays null and dataLost stays false, so the adapter
        // later shows an empty list.
        if (args != null) {
            String bankJson = args.getString(KEY_BANK_JSON);
            if (TextUtils.isEmpty(bankJson)) {
                dataLost = true;
                return;
            }
            banks = LogicUtil.json2Array(bankJson, SupportAddBank.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View mainView = inflater.inflate(R.layout.epaysdk_frag_card_bank_list, null);
        if (dataLost) {
            // With no bank data, the parent's back handling runs at once; the inflated view is
            // still returned to the framework.
            View backV = mainView.findViewById(R.id.ivBack);
            super.back(backV);
            return mainView;
        }
        final ListView lvBanks = (ListView) mainView.findViewById(R.id.lv_banks);
        adapter = new CardBankListAdapter(getActivity());
        // Set before setAdapter because setData does not notify; passing false leaves the last row
        // without a footer divider.
        adapter.setData(banks, false);
        adapter.setOnItemClickListener(new CardBankListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SupportAddBank chooseBank) {
                Map<String, String> supMap = new HashMap<>();
                supMap.put("bankName", chooseBank.bankName);
                // The map carries bankName, and trackData adds the shared fields to that same map.
                trackData(null, "noCardInputList", "click", supMap);
                // The detail screen receives the bank's toString() output.
                jumpToCardBankDetail(chooseBank.toString());
            }

            @Override
            public void onItemDelete(SupportAddBank bankItem) {

            }
        });
        lvBanks.setAdapter(adapter);
        // Posted so that it runs after layout and showBottomLogo can read real heights.
        lvBanks.post(new Runnable() {
            @Override
            public void run() {
                showBottomLogo(mainView, lvBanks);
                updateViews(getView());
            }
        });
        return mainView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the arguments bundle itself, which onCreate restores when getArguments is null.
        outState.putBundle(KEY_CHOOSE_BANK_SAVE_DATA, getArguments());
    }

    public void trackData(String section, String subsection, String action, Map<String, String> tranMap) {
        Map<String, String> mTranMap;
        // A map passed in by the caller is changed in place.
        if (tranMap == null) {
            mTranMap = new HashMap<>();
        } else {
            mTranMap = tranMap;
        }
        mTranMap.put("isRealName", String.valueOf(BaseData.isRealName()));
        mTranMap.put("epayBizType", CoreData.biz.getBindCardEpayBizType());
        appendAttrs(mTranMap);
        // Every event uses the same category and page names; only section, subsection, action and
        // the map change between callers.
        EpayDaTrackUtil.trackEvent("cardBind", "noCardInputList", section, subsection, action, mTranMap);
    }

    /**
     * 添加定制属性
     */
    protected void appendAttrs(Map<String, String> attrs) {
    }

    @Override
    protected int epayLogoBg() {
        return 0;
    }

}
