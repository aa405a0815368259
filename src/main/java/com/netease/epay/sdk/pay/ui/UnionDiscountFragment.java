/*
 * Full-screen discount chooser over the shared PayData.installmentInfo.couponInfos list. A "no
 * discount" header, inflated from the same row layout, sits above the coupons and is checked when
 * no coupon is marked. The header and adapter keep each other in step: a row click calls
 * onDiscountSelected to uncheck the header, and a header click calls
 * adapter.notifyNothingSelected. Choosing a coupon, or choosing no discount while one was marked,
 * writes isMark through setDiscountData, dismisses the page and shows the current pay fragment.
 * The back button dismisses without changing any mark.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.netease.epay.sdk.base.ui.IFullScreenFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.InstallmentInfo;
import com.netease.epay.sdk.pay.R;

/**
 * 银行优惠选择页
 */
public class UnionDiscountFragment extends SdkFragment implements IFullScreenFragment {

    /**
     * Index of the first marked coupon when the page was built, or -1 when none is marked.
     */
    private int selectedDiscountPos;
    private View noDiscountLayout;
    private ImageView ivChoose;
    private UnionDiscountAdapter adapter;

    private void initDiscountLayout(LayoutInflater inflater) {
        noDiscountLayout = inflater.inflate(R.layout.epaysdk_union_discount_item, null);
        ivChoose = (ImageView) noDiscountLayout.findViewById(R.id.ivChoose);
        // Filled before the adapter is created, because onCreateView passes it to setData.
        selectedDiscountPos = lookForSelectedDiscountIndex();
        int resid = selectedDiscountPos == -1 ? R.drawable.epaysdk_icon_choose : R.drawable.epaysdk_icon_not_choose;
        ivChoose.setImageResource(resid);
        // The selected flag records the header state, which the click handler reads back.
        ivChoose.setSelected(selectedDiscountPos == -1);

        noDiscountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the header when it is already checked does nothing. Otherwise it checks
                // the header and clears the adapter's mark, which reports -1 only if a coupon was
                // marked.
                if (!ivChoose.isSelected()) {
                    ivChoose.setImageResource(R.drawable.epaysdk_icon_choose);
                    ivChoose.setSelected(true);
                    adapter.notifyNothingSelected();
                }
            }
        });
    }

    // 查找已选中优惠的位置，没有选中则返回-1
    private int lookForSelectedDiscountIndex() {
        if (PayData.installmentInfo != null && PayData.installmentInfo.couponInfos != null) {
            for (int i = 0; i < PayData.installmentInfo.couponInfos.size(); i++) {
                InstallmentInfo.CouponInfo item = PayData.installmentInfo.couponInfos.get(i);
                // The first marked coupon wins if several are marked.
                if (item.isMark) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void onDiscountSelected() {
        ivChoose.setImageResource(R.drawable.epaysdk_icon_not_choose);
        ivChoose.setSelected(false);
    }

    public void setDiscountData(int pos) {
        if (PayData.installmentInfo != null && PayData.installmentInfo.couponInfos != null) {
            for (int i = 0; i < PayData.installmentInfo.couponInfos.size(); i++) {
                InstallmentInfo.CouponInfo item = PayData.installmentInfo.couponInfos.get(i);
                // For example, with three coupons and pos 1, the marks become false, true, false;
                // pos -1 clears them all.
                item.isMark = i == pos;
            }
        }
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.epaysdk_frag_union_discount, null);
        // Must run before setData, which reads selectedDiscountPos, and before addHeaderView,
        // which needs the header view.
        initDiscountLayout(inflater);
        FragmentTitleBar ftb = parent.findViewById(R.id.ftb);
        ListView lvDiscount = parent.findViewById(R.id.lvDiscount);
        adapter = new UnionDiscountAdapter(this);
        // The adapter keeps this same list, so marks written by setDiscountData are the ones it
        // draws.
        adapter.setData(PayData.installmentInfo.couponInfos, selectedDiscountPos);
        adapter.setOnItemClickListener(new UnionDiscountAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                setDiscountData(position);
                dismissAllowingStateLoss();
                if (getActivity() instanceof PayingActivity)
                    ((PayingActivity) getActivity()).showCurrentPayFragment();
            }
        });

        // The header is added before setAdapter; the adapter still gets its own positions in
        // getView, so the header does not shift coupon indices.
        lvDiscount.addHeaderView(noDiscountLayout, null, true);
        lvDiscount.setAdapter(adapter);
        ftb.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (getActivity() instanceof PayingActivity)
                    ((PayingActivity) getActivity()).showCurrentPayFragment();
            }
        });
        // Posted so updateViews runs after onCreateView has returned, when getView() gives the
        // created view.
        lvDiscount.post(new Runnable() {
            @Override
            public void run() {
                updateViews(getView());
            }
        });

        return new MockDialogFragmentLayout(getActivity(), parent);
    }
}
