/*
 * Builds and manages the list of recharge payment ways. setPayWays filters out unsupported ways,
 * sorts the rest, shows those not named in selectedWays as type-1 rows, and keeps the named ones
 * in payEntities behind a single type-2 "more" row. Tapping that row calls rebuildItems, which
 * replaces it with the held-back entries. Selection lives in each RechargePayEntity's selected
 * flag. selectPayWay keeps at most one flag set and reports each toggle to the listener, while
 * getSelectedEntity reads the first set flag back.
 */
package com.netease.mkey.recharge.adapter;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.netease.mkey.R;
import com.netease.mkey.recharge.RechargePayEntity;
import com.netease.mkey.recycler.BaseViewHolder;
import com.netease.mkey.recycler.ListItem;
import com.netease.mkey.recycler.MultiTypeAdapter;
import com.netease.mkey.recycler.TypedItemDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class PayWayAdapter extends MultiTypeAdapter {
    /**
     * Holds entries whose target id was in selectedWays, kept off screen until the more row is
     * tapped. It is cleared at the start of each setPayWays call but not by rebuildItems.
     */
    private List<RechargePayEntity> payEntities = new ArrayList<>();
    private OnPayWaySelectListener listener;

    public PayWayAdapter() {
        setDelegate(new TypedItemDelegate() {
            @Override
            public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // These numbers must match those passed to addItem: 1 is a RechargePayEntity row
                // and 2 is the string-backed more row. Any other type yields no holder.
                switch (viewType) {
                    case 1:
                        return new PayWayViewHolder(parent, R.layout.item_recharge_pay_way);
                    case 2:
                        return new MorePayViewHolder(PayWayAdapter.this, parent, R.layout.item_recharge_pay_way_more);
                    default:
                        return null;
                }
            }
        });
    }

    /**
     * An entry passes only if it is non-null, switched on, and its target id is one of the four
     * ids listed. Everything else is dropped by setPayWays.
     */
    private boolean isSupported(RechargePayEntity payWay) {
        return payWay != null
                && payWay.isSwitchOn()
                && (
                    // 微信支付
                    (TextUtils.equals(payWay.getTargetId(), "wxpay")
                    // 支付宝支付
                    || TextUtils.equals(payWay.getTargetId(), "alipay")
                    || TextUtils.equals(payWay.getTargetId(), "epay")
                    // 花呗支付
                    || TextUtils.equals(payWay.getTargetId(), "huabei")));
    }

    /**
     * Removes the first type-2 row, if any, then appends each held-back entity as a type-1 row at
     * the end, notifying each position. For example, items [wxpay, alipay, more] with payEntities
     * [huabei] become [wxpay, alipay, huabei].
     */
    public void rebuildItems() {
        if (items == null) {
            return;
        }

        // Stays -1 when no more row is present, so nothing is removed.
        int removePos = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 2) {
                removePos = i;
                break;
            }
        }

        if (removePos != -1) {
            items.remove(removePos);
            notifyItemAt(removePos);
        }

        for (int i = 0; i < payEntities.size(); i++) {
            addItem(1, payEntities.get(i));
            notifyItemAt(items.size() - 1);
        }
    }

    /**
     * Scans rows in order and returns the first entity whose selected flag is set. The instanceof
     * check skips the string-backed more row. Returns null when nothing is selected or items is
     * null.
     */
    public RechargePayEntity getSelectedEntity() {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ListItem item = items.get(i);
                if (item.getData() instanceof RechargePayEntity) {
                    RechargePayEntity pay = (RechargePayEntity) item.getData();
                    if (pay.isSelected()) {
                        return pay;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A null list leaves the current rows untouched, and an empty list just clears them. The
     * caller's list is changed in place: unsupported entries are removed from it and it is
     * re-sorted.
     */
    public void setPayWays(List<RechargePayEntity> entities, List<String> selectedWays) {
        if (entities == null) {
            return;
        }

        clear();
        payEntities.clear();
        if (entities.isEmpty()) {
            return;
        }
        // 过滤不支持的支付方式
        for (Iterator<RechargePayEntity> iterator = entities.iterator(); iterator.hasNext();) {
            RechargePayEntity payWay = iterator.next();
            if (!isSupported(payWay)) {
                iterator.remove();
            }
        }
        // 排序
        Collections.sort(entities, new Comparator<RechargePayEntity>() {
            @Override
            public int compare(RechargePayEntity o1, RechargePayEntity o2) {
                if (o1 == null || o2 == null) {
                    return 0;
                }
                if (o1.getTargetSort() < o2.getTargetSort()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
        // 默认选中第一项
        boolean hasDefaultSelected = false;
        // 是否有收起的支付方式，需要添加"更多支付方式"选项
        boolean hasAddMoreOption = false;
        // For example, sorted [wxpay, alipay, huabei] with selectedWays [huabei] shows wxpay
        // (selected) and alipay, holds huabei in payEntities, and then appends the more row.
        for (int i = 0; i < entities.size(); i++) {
            RechargePayEntity entity = entities.get(i);
            if (selectedWays != null && selectedWays.contains(entity.getTargetId())) {
                payEntities.add(entity);
                hasAddMoreOption = true;
            } else {
                // Only the first visible entry has its flag set here. Flags on later entries are
                // left as they came in.
                if (!hasDefaultSelected) {
                    hasDefaultSelected = true;
                    entity.setSelected(true);
                }
                addItem(1, entity);
                refreshItem(i);
            }
        }
        if (hasAddMoreOption) {
            // The empty string is just non-null data, so MorePayViewHolder does not return early
            // when binding it.
            addItem(2, "");
        }
    }

    /**
     * Flips the flag of the entity at position and clears the flag on every other entity, so at
     * most one stays selected. Tapping the selected row again unselects it. The listener hears
     * only about the tapped row, and each changed row is refreshed.
     */
    public void selectPayWay(int position) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ListItem item = items.get(i);
                if (item.getData() instanceof RechargePayEntity) {
                    RechargePayEntity pay = (RechargePayEntity) item.getData();
                    if (i == position) {
                        pay.setSelected(!pay.isSelected());
                        if (listener != null) {
                            listener.onPayWaySelected(position, pay.isSelected());
                        }
                        refreshItem(i);
                    } else if (pay.isSelected()) {
                        // 取消其他项的选中
                        pay.setSelected(false);
                        refreshItem(i);
                    }
                }
            }
        }
    }

    public void setOnPayWaySelectListener(OnPayWaySelectListener listener) {
        this.listener = listener;
    }

    /**
     * Uses the ListItem's hash as the item id, falling back to the superclass when no item exists
     * at that position.
     */
    @Override
    public long getItemId(int position) {
        ListItem item = getItem(position);
        if (item != null) {
            return item.hashCode();
        }
        return super.getItemId(position);
    }

    /**
     * Called from selectPayWay after the tapped row's flag has flipped, with its position and new
     * state.
     */
    public interface OnPayWaySelectListener {

        void onPayWaySelected(int position, boolean selected);
    }
}
