/*
 * Binds one payment-way row: an icon from a remote image or a bundled resource, the name, a
 * selected or unselected mark, and an optional time-limited tip. Tapping the mark passes this
 * holder's adapter position to PayWayAdapter.selectPayWay, which changes the flags and refreshes
 * rows so this bind runs again with the new state.
 */
package com.netease.mkey.recharge.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.netease.mkey.R;
import com.netease.mkey.activity.WebViewActivity;
import com.netease.mkey.recharge.RechargePayEntity;
import com.netease.mkey.recycler.BaseViewHolder;
import com.netease.mkey.util.DensityUtil;
import com.netease.mkey.util.ImageLoader;

import app.image2.ViewUtils;

import java.util.List;

public class PayWayViewHolder extends BaseViewHolder<RechargePayEntity> {
    private ImageView icon;
    private TextView name;
    private TextView tip;
    private ImageView selectIcon;


    public PayWayViewHolder(ViewGroup parent, int layout) {
        super(parent, layout);
    }

    @Override
    public void initViews() {
        icon = itemView.findViewById(R.id.ic_pay);
        name = itemView.findViewById(R.id.tv_pay);
        tip = itemView.findViewById(R.id.tv_pay_tip);
        selectIcon = itemView.findViewById(R.id.iv_select);
    }

    @Override
    protected void onBindData(RechargePayEntity entity, List<Object> payloads) {
        if (entity == null) {
            return;
        }

        // A non-empty image address takes priority; otherwise getTargetIcon is used as a drawable
        // resource id.
        if (!TextUtils.isEmpty(entity.getTargetImage())) {
            ImageLoader.display(icon, entity.getTargetImage());
        } else {
            // If the resource cannot be loaded, the error is printed and the icon keeps whatever
            // the recycled view last showed.
            try {
                icon.setImageDrawable(ContextCompat.getDrawable(context, entity.getTargetIcon()));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // An empty name leaves the previous text in place.
        if (!TextUtils.isEmpty(entity.getTargetName())) {
            name.setText(entity.getTargetName());
        }

        // Posted so the name has been measured before it is read. For example, a 1080 px screen, a
        // 300 px name and 124 dp at 3x density (372 px) give the tip a max width of 408 px.
        name.post(new Runnable() {
            @Override
            public void run() {
                tip.setMaxWidth(DensityUtil.getScreenWidth(context) - name.getMeasuredWidth() - DensityUtil.dpToPx(124.0F));
            }
        });

        if (entity.isSelected()) {
            selectIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_recharge_selected));
        } else {
            selectIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_recharge_unselect));
        }

        selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so it reflects where the row is now.
                if (getAdapter() instanceof PayWayAdapter) {
                    ((PayWayAdapter) getAdapter())
                            .selectPayWay(getAdapterPosition());
                }
            }
        });

        // The tip shows only when an extension name is set and the current time lies within the
        // inclusive start-to-end window. Otherwise it is hidden, which also clears a tip left over
        // on a recycled view.
        long currentTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(entity.getExtensionName())
                || currentTime < entity.getExtensionStartTime()
                || currentTime > entity.getExtensionEndTime()) {
            tip.setVisibility(View.GONE);
        } else {
            tip.setText(entity.getExtensionName());
            // Tapping a visible tip opens the entity's extension jump in WebViewActivity.
            tip.setOnClickListener(new ViewUtils.DebouncedViewListener() {
                @Override
                protected void onDebouncedClick(View view) {
                    WebViewActivity.start(context, entity.getExtensionJump());
                }
            });
            tip.setVisibility(View.VISIBLE);
        }
    }
}
