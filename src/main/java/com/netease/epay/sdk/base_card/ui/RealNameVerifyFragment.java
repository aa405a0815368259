/*
 * Collects a name and ID number, checks them with the server, then moves on to the next step.
 * getInstance puts the supported-banks JSON into the fragment arguments and the provider into a
 * static field; initView reads the banks back and wires the Next button. On click, both fields are
 * checked for emptiness, then AES-encrypted under a key taken from the top data bus,
 * Base64-encoded and posted to check_staff_identity.htm. On success, the plain name and number go
 * to the provider's fragment, or to CardBankDetailFragment when no provider is set, and that
 * fragment is added to the activity.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.AES;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * 校验实名Frag
 */

public class RealNameVerifyFragment extends FullSdkFragment {

    private EditText etName;
    private ContentWithSpaceEditText etIdentity;
    EditBindButtonUtil editBindButtonUtil;
    /**
     * Static, so every instance shares it and each getInstance call replaces it, even with null;
     * null makes the click handler fall back to CardBankDetailFragment.
     */
    private static FragParamsProvider sFragParamsProvider;//cphone，chepay等实名认证不同的地方
    private String banksInfoJson;

    /**
     * The banks string travels in the arguments Bundle, while the provider is kept in the static
     * field rather than in the Bundle.
     */
    public static RealNameVerifyFragment getInstance(String banks, FragParamsProvider fragParamsProvider) {
        sFragParamsProvider = fragParamsProvider;
        RealNameVerifyFragment frag = new RealNameVerifyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("addcard_support_banks", banks);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.epaysdk_frag_realname_verify, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        Bundle bundle = getArguments();
        if (bundle!=null) {
            banksInfoJson = bundle.getString("addcard_support_banks");
        }
        etName = view.findViewById(R.id.etName);
        etIdentity = view.findViewById(R.id.etIdentity);
        Button btnNext = view.findViewById(R.id.btnNext);

        // Only etIdentity is registered with editBindButtonUtil; an empty name is caught by the
        // check in the click handler instead.
        editBindButtonUtil = new EditBindButtonUtil(btnNext);
        editBindButtonUtil.addEditText(etIdentity);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String trueName = etName.getText().toString();
                if (TextUtils.isEmpty(trueName)){
                    ToastUtil.show(getActivity(),"请填写本人姓名");
                    return;
                }
                // Spaces are stripped before the empty check, so the encrypted value and the value
                // handed to the next fragment contain no spaces.
                final String certNo = etIdentity.getTextWithoutSpace();
                if (TextUtils.isEmpty(certNo)){
                    ToastUtil.show(getActivity(),"请输入身份证号");
                    return;
                }
                // Both values use the same key, and only the encrypted, Base64 copies are sent;
                // the plain trueName and certNo stay in final locals for the success callback.
                String k = DigestUtil.getAesKey(ControllerRouter.getTopBus());
                String realName = SdkBase64.encode(AES.encode(trueName, k));
                String identity = SdkBase64.encode(AES.encode(certNo, k));
                JSONObject params = new JsonBuilder().build();
                LogicUtil.jsonPut(params, "trueName", realName);
                LogicUtil.jsonPut(params, "certNo", identity);

                HttpClient.startRequest("check_staff_identity.htm",params,false,getActivity(),new NetCallback<Object>() {
                    @Override
                    public void success(FragmentActivity fragmentManager, Object o) {
                        FullSdkFragment fragment;
                        if (sFragParamsProvider!=null){
                            fragment = sFragParamsProvider.getObjFragment(trueName,certNo);
                        }
                        else{
                            fragment = CardBankDetailFragment.getInstance(banksInfoJson,
                                    trueName, certNo);
                        }
                        // Runs only after the server accepts the identity; a failed check adds no
                        // fragment here.
                        RealNameVerifyFragment.this.addNextFragment2Activity(fragment);
                    }
                });
            }
        });
    }

    //需要调用该sdk填写完姓名、证件信息后，跳转向的frag不同
    public interface FragParamsProvider{
        FullSdkFragment getObjFragment(String truename,String certNo);
    }
}
