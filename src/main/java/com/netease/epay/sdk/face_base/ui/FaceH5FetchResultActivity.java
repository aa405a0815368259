/*
 * This transparent page opens after the H5 face step succeeds. It asks WebankBiz for the server
 * result of the verification, records the outcome through EpayDaTrackUtil and hands it to the
 * faceH5 controller. Both outcomes finish the page and go back through FaceH5Controller.deal. On
 * success, the controller's isFaceFetchSuccess flag is set first, so deal passes the event on
 * instead of reopening this page.
 */
package com.netease.epay.sdk.face_base.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.face.model.FetchFaceResultResp;
import com.netease.epay.sdk.face.net.WebankBiz;
import com.netease.epay.sdk.face_base.R;
import com.netease.epay.sdk.face_base.controller.BaseFaceController;
import com.netease.epay.sdk.face_base.controller.FaceH5Controller;

import java.util.HashMap;
import java.util.Map;

public class FaceH5FetchResultActivity extends SdkActivity {

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {

        setContentView(R.layout.epaysdk_actv_transparent);
        fetchFaceResult();
    }

    private void fetchFaceResult() {
        final FaceH5Controller controller = getFaceController();
        // Without a registered faceH5 controller, no request is sent.
        if (controller != null) {
            WebankBiz.fetchFaceResult(FaceH5FetchResultActivity.this, controller.getDataForFace(), controller.getBizType(), controller.uuid, controller.verifyId, new NetCallback<FetchFaceResultResp>() {
                @Override
                public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                    Map<String, String> params = new HashMap<>();
                    params.put("result", "FAILED");
                    params.put("errorSource", "after");
                    params.put("errorCode", response.retcode);
                    params.put("errorMsg", response.retdesc);
                    // clientRequestId comes from the base activity and is tracked as frid for both
                    // outcomes.
                    params.put("frid", clientRequestId);
                    trackData(null, "faceResult", "callResult", params);
                    closeFaceController(response.retcode, response.retdesc);
                }

                @Override
                public void success(FragmentActivity activity, FetchFaceResultResp result) {
                    Map<String, String> params = new HashMap<>();
                    params.put("result", "SUCCESS");
                    params.put("frid", clientRequestId);
                    trackData(null, "faceResult", "callResult", params);
                    // This must come before closeFaceController; while the flag is false, deal
                    // treats a successful event as not yet fetched and launches this page again.
                    controller.isFaceFetchSuccess = true;
                    closeFaceController("000000", activity.getResources().getString(R.string.epaysdk_face_succ));
                }
            });
        }
    }

    protected void closeFaceController(String code, String msg) {
        finish();
        FaceH5Controller controller = getFaceController();
        if(controller != null) {
            // Only the success code 000000 carries this activity as the event object; every other
            // code passes null.
            BaseEvent event = new BaseEvent(code, msg, "000000".equals(code) ? this : null);
            controller.deal(event);
        }
    }

    private FaceH5Controller getFaceController() {
        return (FaceH5Controller) ControllerRouter.getController("faceH5");
    }

    /**
     * The three string arguments go straight to trackEvent. A caller-supplied map is filled in
     * place, and isRealName, bizType and faceServiceProvider overwrite any same-named keys.
     * Nothing is tracked without a controller.
     */
    public void trackData(String errorCode, String errorMsg, String errorSource, Map<String, String> extraMap) {
        BaseFaceController controller = getFaceController();
        if(controller == null) {
            return;
        }
        Map<String, String> up = extraMap == null ? new HashMap<>() : extraMap;
        up.put("isRealName", String.valueOf(BaseData.isRealName()));
        up.put("bizType", controller.getTrackDataBizType());
        up.put("faceServiceProvider", controller.suggestChannel);

        EpayDaTrackUtil.trackEvent("faceDetect", "verifyResult", errorCode, errorMsg, errorSource, up);
    }
}
