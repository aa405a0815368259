/*
 * Collects the user's full name and ID number, encrypts both and sends them to
 * security_validate.htm; on success it hands control to ForgetPwdActivity.go2FaceVerify. The Next
 * button is enabled only while both fields are non-empty, and this is rechecked after every edit.
 * An optional masked name from the arguments is placed in front of the name hint. Tracking events
 * are filed under the identityVerify page with the real-name flag added.
 */
package com.netease.epay.sdk.psw.find;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.CleanUpEditText;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.base.view.LongCommonButton;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IdentifyFragment extends FullSdkFragment {
    /**
     * Bundle key written by getFragment and read in onCreateView.
     */
    private static final String KEY_TRUE_NAME_MASK = "trueNameMask";

    private CleanUpEditText etName;
    private ContentWithSpaceEditText etId;
    private LongCommonButton btnNext;

    /**
     * trueName may be null, in which case the default hint is shown.
     */
    public static IdentifyFragment getFragment(String trueName){
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TRUE_NAME_MASK, trueName);
        IdentifyFragment identifyFragment = new IdentifyFragment();
        identifyFragment.setArguments(bundle);
        return identifyFragment;
    }

    /**
     * Called after each edit and once at the end of onCreateView, so the button starts disabled
     * while either field is empty.
     */
    private void updateBtnStatus(){
        boolean isNameEmpty = TextUtils.isEmpty(etName.getText());
        boolean isIdEmpty = TextUtils.isEmpty(etId.getText());
        btnNext.setEnabled(!isNameEmpty && !isIdEmpty);
    }

    /**
     * Builds the request from the biz type plus a nested object holding both values, each
     * AES-encoded by DigestUtil using the top bus from ControllerRouter.
     */
    private void verify(){
        JsonBuilder jb = new JsonBuilder();
        JSONObject modelJson = jb.addBizType().build();
        JSONObject nameAndIdentityCardValidItemDtoJson = new JSONObject();
        String name = etName.getText().toString();
        // Spaces are stripped from the ID number, since the view displays it with spacing.
        String id = etId.getTextWithoutSpace();
        LogicUtil.jsonPut(nameAndIdentityCardValidItemDtoJson, "trueName", DigestUtil.aesEncode(name, ControllerRouter.getTopBus()));
        LogicUtil.jsonPut(nameAndIdentityCardValidItemDtoJson, "validContent", DigestUtil.aesEncode(id, ControllerRouter.getTopBus()));
        LogicUtil.jsonPut(modelJson, "nameAndIdentityCardValidItemDto", nameAndIdentityCardValidItemDtoJson);
        // Only success is overridden, so failures get NetCallback's default handling and the user
        // stays on this page.
        HttpClient.startRequest("security_validate.htm", modelJson, false, getActivity(), new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object res) {
                ((ForgetPwdActivity)getActivity()).go2FaceVerify();
            }

        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.epaysdk_frag_indentify, null);
        etName = root.findViewById(R.id.etName);
        etId = root.findViewById(R.id.etIdentity);
        // Puts the cleanup icon at the right end of both fields.
        etName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.epaysdk_icon_cleanup, 0);
        etId.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.epaysdk_icon_cleanup, 0);
        btnNext = root.findViewById(R.id.btnNext);
        etName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateBtnStatus();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires when text is inserted at the very start without replacing anything, for
                // example the first character typed into an empty field.
                if (start == 0 && before == 0) {
                    trackData(null, "nameInput", "input", null);
                }
            }
        });
        etId.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Tracked whenever the length becomes exactly 1, for example when the first digit
                // is typed or when deleting leaves one character.
                if (s != null && s.length() == 1) {
                    trackData(null, "identityNoInput", "input", null);
                }
                updateBtnStatus();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackData(null, "nextButton", "click", null);
                verify();
            }
        });
        Bundle args = getArguments();
        if(args != null){
            String trueName = args.getString(KEY_TRUE_NAME_MASK);
            String hint = "请输入完整姓名";
            // For a mask M the hint becomes M followed by the default prompt in parentheses; an
            // empty or null mask leaves the prompt alone.
            if(!TextUtils.isEmpty(trueName)){
                hint = trueName + " (" + hint + ")";
            }
            etName.setHint(hint);
        }
        updateBtnStatus();
        return root;
    }

    @Override
    public void trackData(String subPage, String element, String action, Map<String, String> map) {
        if(map == null) {
            map = new HashMap<>();
        }
        map.put("isRealName", String.valueOf(BaseData.isRealName()));
        // Uses the same isRealName enrichment as the chooser page, but under the identityVerify
        // page name.
        EpayDaTrackUtil.trackEvent("payPasswordFind", "identityVerify", subPage, element, action, map);
    }
}
