/*
 * Lets the user choose between two password-recovery paths, SMS plus bank card or name and ID plus
 * face, and hands the choice to the hosting ForgetPwdActivity. The firstType argument, read in
 * onCreate, decides which path sits in the top row. onCreateView and onClick both map rlFirst to
 * that path and rlSecond to the other, so the labels and the actions must change together. Back
 * reports a user-abort result through the activity, and every tracking event is filed under the
 * identityChoose page with the current real-name flag added.
 */
package com.netease.epay.sdk.psw.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.psw.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码的验证方式选择页
 */
public class ChoosePwdVerificationFragment extends FullSdkFragment implements View.OnClickListener {
    public static final int smsAndCard = 1; // 短信+银行卡
    public static final int identityAndface = 2; // 姓名身份证+人脸
    /**
     * Has no members; it only tags ints meant to hold smsAndCard or identityAndface.
     */
    public @interface FirstType {
    }

    /**
     * Bundle key written by newFragment and read back in onCreate.
     */
    public static final String KEY_FRIST_TYPE = "firstType";
    /**
     * Starts as smsAndCard and is overwritten from the arguments in onCreate, before the views
     * that depend on it are built.
     */
    private @ChoosePwdVerificationFragment.FirstType
    int firstType = smsAndCard;

    private View rlFirst;
    private View rlSecond;

    /**
     * The fragment must be created here, because onCreate reads getArguments without a null check.
     */
    public static ChoosePwdVerificationFragment newFragment(@FirstType int firstType) {
        ChoosePwdVerificationFragment fragment = new ChoosePwdVerificationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_FRIST_TYPE, firstType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void back(View v) {
        // Records the back click, lets the parent handle back, then sends USER_ABORT to the
        // activity, whose deal forwards it to the resetPwd controller.
        trackData(null, "back", "click", null);
        super.back(v);
        ControllerResult result = new ControllerResult(new com.netease.epay.sdk.base.event.BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, getActivity()));
        ((ForgetPwdActivity)getActivity()).deal(result);
    }

    @Override
    public void onClick(View v) {
        // Example: with firstType == identityAndface, tapping rlFirst opens identity verification
        // and tapping rlSecond opens SMS verification; with smsAndCard the two are swapped.
        if (rlFirst.equals(v)) {
            if (firstType == smsAndCard) {
                trackData(null, "cardMobile", "click", null);
                ((ForgetPwdActivity)getActivity()).go2SmsVerify();
            } else {
                trackData(null, "identityFace", "click", null);
                ((ForgetPwdActivity)getActivity()).go2IdentifyVerify();
            }
        } else {
            if (firstType == identityAndface) {
                trackData(null, "cardMobile", "click", null);
                ((ForgetPwdActivity)getActivity()).go2SmsVerify();
            } else {
                trackData(null, "identityFace", "click", null);
                ((ForgetPwdActivity)getActivity()).go2IdentifyVerify();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // If the key is missing, the page falls back to smsAndCard, so SMS plus card is shown
        // first.
        firstType = arguments.getInt(KEY_FRIST_TYPE, smsAndCard);
        trackData(null, null, "enter", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.epaysdk_frag_choose_verification, null);
        rlFirst = root.findViewById(R.id.rlFirst);
        rlSecond = root.findViewById(R.id.rlSecond);
        rlFirst.setOnClickListener(this);
        rlSecond.setOnClickListener(this);
        TextView tvFirstTitle = root.findViewById(R.id.tvFirstTitle);
        TextView tvSecondTitle = root.findViewById(R.id.tvSecondTitle);
        // These two titles must stay in step with the branch mapping in onClick.
        tvFirstTitle.setText(firstType == smsAndCard ? R.string.epaysdk_psw_verify_sms_card : R.string.epaysdk_psw_swipe_face);
        tvSecondTitle.setText(firstType == identityAndface ? R.string.epaysdk_psw_verify_sms_card : R.string.epaysdk_psw_swipe_face);
        return root;
    }

    @Override
    public void trackData(String subPage, String element, String action, Map<String, String> map) {
        if(map == null) {
            map = new HashMap<>();
        }
        // Every event carries isRealName, taken from BaseData at the moment it is sent.
        map.put("isRealName", String.valueOf(BaseData.isRealName()));
        EpayDaTrackUtil.trackEvent("payPasswordFind", "identityChoose", subPage, element, action, map);
    }
}
