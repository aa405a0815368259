/*
 * Dialog that lists payment methods to cover the rest of a combined balance payment. The subtitle
 * shows the remaining amount, taken from the balance amount or the quick-pay amount depending on
 * PayData. Tapping a usable row stores its quick-pay id, or null for balance, in
 * PayData.combineQuickPayId. The tap, the close icon and back press all end in handleBackPressed,
 * which dismisses and calls PayCombineHelper. The list is sized to its rows, capped at 70% of the
 * screen height.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.GetPayAmount;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.pay.PayCombineHelper;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.listener.BackPressedListener;

public class PayBalanceCombineChooserFragment extends SdkFragment implements BackPressedListener, AdapterView.OnItemClickListener {

    private ListView lvPayments;
    private PayBalanceCombineChooserAdapter adapter;
    private TextView tvPageTitleSub;

    /**
     * Measures each row unconstrained and adds the dividers between rows, then caps the sum. For
     * example, three 150px rows with 2px dividers on a 2000px screen give 450 + 4 = 454, under the
     * 1400 cap, so the height is 454.
     */
    private void adjustListViewHeightBasedOnChildren(ListView listView) {
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int maxHeight = (int) (dm.heightPixels * 0.7);
        params.height = Math.min(totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)), maxHeight);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static void showPayBalanceCombineFragment(FragmentActivity activity) {
        PayBalanceCombineChooserFragment fragment = new PayBalanceCombineChooserFragment();
        LogicUtil.showFragmentKeepAll(fragment, "PayBalanceCombineChooserFragment", activity);
    }

    /**
     * Passes null to the helper after dismissing; returning true marks the back press as consumed.
     */
    @Override
    public boolean handleBackPressed() {
        dismissAllowingStateLoss();
        PayCombineHelper.updatePayBalanceCombineFragment(getActivity(), null);
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.epaysdk_frag_pay_balance_combine_chooser, null);

        root.findViewById(R.id.iv_frag_close_c).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });

        // The quick-pay amount is the default. The balance amount is used only when the current
        // chooser is the wallet balance, and balance info exists.
        GetPayAmount.Amount amount = PayData.combineGetPayAmount;
        String amountString = amount.displayQuickPayAmount;
        if (PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            if (TextUtils.isEmpty(PayData.combineQuickPayId)) { //当前余额通道，未选择快捷支付
                if (PayData.combineBalanceInfo != null) {
                    amountString = amount.displayBalanceAmount;
                }
            }
        }
        tvPageTitleSub = root.findViewById(R.id.tv_page_title_sub);
        tvPageTitleSub.setText("请再选择一个方式支付剩余￥" + amountString);


        lvPayments = root.findViewById(R.id.lv_payments_list);
        lvPayments.setOnItemClickListener(this);
        lvPayments.setHeaderDividersEnabled(false);
        adapter = new PayBalanceCombineChooserAdapter(getActivity());
        lvPayments.setAdapter(adapter);
        UiUtil.updateHeightExactly(lvPayments);
        adjustListViewHeightBasedOnChildren(lvPayments);

        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Unusable rows are ignored and the dialog stays open; a chooser that is neither Card nor
        // BalanceInfo leaves combineQuickPayId unchanged but still closes the dialog.
        IPayChooser payChooser = adapter.getItem(position);
        if (!payChooser.isUsable()) {
            return;
        }
        if (payChooser instanceof Card) {
            PayData.combineQuickPayId = ((Card) payChooser).getBankQuickPayId();
        } else if (payChooser instanceof BalanceInfo) {
            PayData.combineQuickPayId = null;
        }

        handleBackPressed();
    }

    /**
     * Fixes the dialog width at 300dp with content height, once a dialog window exists.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(UiUtil.dp2px(getContext(), 300), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackground(getResources().getDrawable(R.drawable.epaysdk_bg_container_white));
    }
}
