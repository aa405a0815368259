/*
 * Shows an error message with a row of suggestion buttons. newInstance packs the actions, error
 * code, description and home flag into the arguments and creates the requested subclass, falling
 * back to this class. onCreate unpacks the arguments, and onViewCreated builds one equal-width
 * SuggestButton per action. Each button receives the close listener, network callback and dismiss
 * flag set through the setters. Those values are copied into the buttons only when the view is
 * created, so the setters must run before that.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.SuggestAction;
import com.netease.epay.sdk.base.network.INetCallback;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.SuggestButton;
import com.netease.epay.sdk.base0.R;
import com.netease.epay.sdk.datac.DATrackUtil;

import java.util.List;

/**
 * 展示错误信息及建议操作按钮的fragment
 */
public class SuggestActionFragment extends SdkFragment {

    /**
     * Argument keys shared by newInstance and onCreate; subclasses can read them too.
     */
    protected static final String SUGGESTIONS = "suggestions";
    protected static final String ERROR_CODE = "errorcode";
    protected static final String ERROR_DESC = "errordesc";
    protected static final String IS_HOME = "isHome";

    private String errorCode;
    private String errorDesc;
    private boolean isHome;

    private SuggestAction[] suggestActions;

    private INetCallback callback;

    private View.OnClickListener closeClickListener;

    private boolean shouldDismissDialog = true;

    /**
     * actions must be non-null because it is converted to an array; the subclass needs an
     * accessible no-argument constructor, and when it is null or creation fails, a plain
     * SuggestActionFragment is returned with the same arguments.
     */
    @Keep
    public static SuggestActionFragment newInstance(Class<? extends SuggestActionFragment> sdkFragment, List<SuggestAction> actions, String errorCode, String errorDesc, boolean isHomeUrl) {
        DATrackUtil.trackSuggestActionOccur("triggerSuggestAction", errorCode, errorDesc);
        Bundle args = new Bundle();
        SuggestAction[] suggestActions = actions.toArray(new SuggestAction[0]);
        args.putParcelableArray(SUGGESTIONS, suggestActions);
        args.putString(ERROR_CODE, errorCode);
        args.putString(ERROR_DESC, errorDesc);
        args.putBoolean(IS_HOME, isHomeUrl);
        SuggestActionFragment fragment = null;
        if (sdkFragment != null) {
            try {
                fragment = sdkFragment.newInstance();
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP0177");
            }
        }
        if (fragment == null) {
            fragment = new SuggestActionFragment();
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With exactly two buttons the first is grey; subclasses can override this to style buttons
     * differently.
     */
    protected SuggestButton getBtn(int index, int totalSize) {
        SuggestButton button = new SuggestButton(getContext());
        if (totalSize == 2 && index == 0) {
            button.setTextColor(Color.parseColor("#999999"));
        }

        return button;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        errorCode = arguments.getString(ERROR_CODE);
        errorDesc = arguments.getString(ERROR_DESC);
        isHome = arguments.getBoolean(IS_HOME);
        Parcelable[] parcelables = arguments.getParcelableArray(SUGGESTIONS);
        // If the stored array is not a SuggestAction[], the business is exited and suggestActions
        // stays null, so onViewCreated adds no buttons.
        if (parcelables instanceof SuggestAction[]) {
            suggestActions = (SuggestAction[])parcelables;
        } else {
            BaseData.callExit("FC0000", "用户手动退出该业务");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_suggestaction, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the listener when the fragment is destroyed.
        closeClickListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvMsg = (TextView) UiUtil.findById(view, R.id.tv_titlemsg_msg);
        tvMsg.setText(errorDesc);
        UiUtil.optimizeTextViewLinkify(tvMsg, getResources().getColor(R.color.epaysdk_text_link), false, new UiUtil.OnTextLinkUrlClickListener() {
            @Override
            public boolean onClick(Context context, String url) {
                if (url != null && !TextUtils.isEmpty(url))
                WebViewActivity.launch(getActivity(), url, true, false);
                return false;
            }
        });
        LinearLayout container = (LinearLayout) UiUtil.findById(view, R.id.btnContainer);
        if (suggestActions == null) {
            return;
        }
        int actionSize = suggestActions.length;
        // More than two actions is reported, but every action still gets a button.
        if (actionSize > 2) {
            ExceptionUtil.uploadSentry("EP01G7", "suggest action size is more than 2");
        }

        for (int i = 0; i < actionSize; i++) {
            SuggestAction action = suggestActions[i];
            SuggestButton btn = getBtn(i, actionSize);
            btn.setSuggestAction(this, action, errorCode, errorDesc);
            btn.setIsHomeUrl(isHome);
            btn.setCloseClick(closeClickListener);
            btn.setNetCallback(callback);
            btn.setShouldDismissDialog(shouldDismissDialog);
            // Zero width with weight 1 splits the row evenly, so two buttons take half each.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            container.addView(btn, lp);
        }

    }

    /**
     * Read only in onViewCreated, so a change after the buttons exist has no effect.
     */
    public void setShouldDismissDialog(boolean shouldDismissDialog) {
        this.shouldDismissDialog = shouldDismissDialog;
    }

    public void setSuggestCallback(INetCallback callback) {
        this.callback = callback;
    }

    public void setSuggestCloseClick(View.OnClickListener closeClick) {
        this.closeClickListener = closeClick;
    }

}
