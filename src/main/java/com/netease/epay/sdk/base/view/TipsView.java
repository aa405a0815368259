/*
 * Shows an icon that, when tapped, explains a form field in a dialog, or broadcasts a scan request
 * for the bank-card scan type. The type comes from the epaysdk_tipsType XML attribute or from
 * setType, and it decides which preset title and message the click handler builds. A dialog
 * builder is created lazily on the first click that needs one and reused afterwards. Dialogs are
 * shown on the host FragmentActivity's support fragment manager only when its state is not saved.
 * An optional outer listener sees every click before this handling.
 */
package com.netease.epay.sdk.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.simpleimpl.TipDialogBuilder;
import com.netease.epay.sdk.base.ui.ImageMessageFragment;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 带点击弹窗说明的提示按钮
 */
@SuppressLint("AppCompatCustomView")
public class TipsView extends ImageView {
    /**
     * PHONE, NAME, CVV, EXPIRE and BANKSCAN each select a fixed behaviour by == comparison; any
     * other value except NULL_TYPE shows nothing on click.
     */
    public final static int PHONE = 0;

    /**
     * Resolved once in init from the view; when it is null, every click stops after the outer
     * listener.
     */
    private FragmentActivity activity;
    /**
     * Stays NULL_TYPE until the XML attribute or setType supplies a preset.
     */
    private int type = NULL_TYPE;

    private String title;
    private String desc;

    private View.OnClickListener outerListener;

    /**
     * Chosen on first use from the type at that moment and kept for all later clicks.
     */
    private TipDialogBuilder dialogBuilder = null;

    public TipsView(Context context) {
        super(context);
        init(null);
    }

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * These icons are applied only by setType; the XML path in init sets no image.
     */
    private int defTipIconRes = R.drawable.epaysdk_icon_tips;
    private int defBankScanIconRes = R.drawable.epaysdk_icon_camera_scan;

    /**
     * Sentinel for no preset type; with it, a dialog appears only if setContent gave a non-empty
     * desc.
     */
    public static final int NULL_TYPE = -6;
    /**
     * Source-only marker for setType's parameter, with no runtime value check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TipsType{}
    public static final int BANKSCAN = 1;
    public static final int NAME = 4;
    public static final int CVV = 5;
    public static final int EXPIRE = 6;

    private void init(AttributeSet attrs) {
        setScaleType(ScaleType.CENTER);
        if (attrs != null) {
            // Reads the type from XML, defaulting to NULL_TYPE when absent; the TypedArray is
            // recycled right after.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.epaysdk_TipsView, 0, 0);
            type = ta.getInt(R.styleable.epaysdk_TipsView_epaysdk_tipsType, NULL_TYPE);
            ta.recycle();
        }
        activity = (FragmentActivity) LogicUtil.getActivityFromView(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outer listener runs first, even for clicks that then show nothing or send a
                // broadcast.
                if (outerListener != null) {
                    outerListener.onClick(v);
                }

                DialogFragment dialog = null;

                if (activity == null)
                    return;

                if (type == BANKSCAN) {
                    // Bank-card scan sends a local in-process broadcast and returns without
                    // building or showing any dialog.
                    Intent intent = new Intent("com.netease.epaysdk.scan.bankcard");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    return;
                }
                if(dialogBuilder == null){
                    // CVV and EXPIRE get the image builder and pass a top image below; every other
                    // type uses the title builder.
                    if(type == CVV || type == EXPIRE){
                        dialogBuilder = new ImageMessageFragment.Builder();
                    }else{
                        dialogBuilder = new TitleMessageFragment.Builder();
                    }

                }

                if (type == PHONE) {
                    dialog = dialogBuilder.setTitle(getResources().getString(R.string.epaysdk_bank_phone)).setMsg(getResources().getString(R.string.epaysdk_phone_desc)).setShowPhoneLink(false).build();
                } else if (type == NAME) {
                    // The account message is formatted with the service phone from BaseData as its
                    // argument.
                    dialog = dialogBuilder.setTitle(getResources().getString(R.string.epaysdk_account_tips)).setMsg(getResources().getString(resNameTipString, BaseData.getSerivcePhone())).build();
                }else if (type == CVV) {
                    dialog = dialogBuilder.setTitle(getResources().getString(R.string.epaysdk_cvv_tips)).setMsg(getResources().getString(R.string.epaysdk_cvv_desc)).topImage(resSafeCodeImg).build();
                }else if (type == EXPIRE) {
                    dialog = dialogBuilder.setTitle(getResources().getString(R.string.epaysdk_expire_tips)).setMsg(getResources().getString(R.string.epaysdk_expire_desc)).topImage(resExDateImg).build();
                }

                // Custom content from setContent is used only with NULL_TYPE; the title may be
                // null but desc must be non-empty.
                if (type == NULL_TYPE && !TextUtils.isEmpty(desc)) {
                    dialog = dialogBuilder.setTitle(title).setMsg(desc).build();
                }

                FragmentManager manager = activity.getSupportFragmentManager();
                // Skipping when state is saved avoids a fragment commit after onSaveInstanceState;
                // onStateNotSaved is called before show, and the dialog's simple class name serves
                // as the fragment tag.
                if (dialog != null && !manager.isStateSaved()) {
                    activity.onStateNotSaved();
                    dialog.show(manager, dialog.getClass().getSimpleName());
                }
            }

        });
    }

    /**
     * Takes effect only while type is NULL_TYPE; preset types ignore these values.
     */
    public void setContent(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    public void setOuterClickListener(OnClickListener listener) {
        this.outerListener = listener;
    }

    /**
     * Changes the icon as well as the click behaviour: the camera-scan image for BANKSCAN and the
     * tips image otherwise.
     */
    public void setType(@TipsType int type) {
        this.type = type;
        if (type == BANKSCAN) {
            setImageResource(defBankScanIconRes);
        } else {
            setImageResource(defTipIconRes);
        }
    }

    /**
     * Images and message resource used by the EXPIRE, CVV and NAME dialogs.
     */
    private int resExDateImg = R.drawable.epaysdk_img_expire;
    private int resSafeCodeImg = R.drawable.epaysdk_img_cvv;
    private int resNameTipString = R.string.epaysdk_account_desc;

}
