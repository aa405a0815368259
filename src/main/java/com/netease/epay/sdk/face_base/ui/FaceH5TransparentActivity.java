/*
 * Runs an invisible step before the H5 face check. Depending on agreement data, camera permission
 * and whether the face controller was invoked by H5c, it shows an agreement dialog, asks for the
 * camera permission, or uploads identity data at once. The upload sends the controller's face data
 * tagged as h5 through WebankBiz.uploadIdentity. On success the returned order number and channel
 * are stored on the controller, faceUrl opens in WebViewActivity and this activity finishes;
 * failures and refusals close the face controller with a result code.
 */
package com.netease.epay.sdk.face_base.ui;

import android.Manifest;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.api.ApiProxyManager;
import com.netease.epay.sdk.base.api.IOuterDaService;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.PermissionUtils;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;
import com.netease.epay.sdk.face.model.FaceMain;
import com.netease.epay.sdk.face.model.UploadIndifityResp;
import com.netease.epay.sdk.face.net.WebankBiz;
import com.netease.epay.sdk.face_base.R;
import com.netease.epay.sdk.face_base.controller.BaseFaceController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Transparent host for the H5 face flow: checks camera permission and the agreement, uploads
 * identity data, then hands off to the face web page (WebViewActivity) and finishes.
 */
public class FaceH5TransparentActivity extends BaseFaceTransparentActivity {

    /**
     * Permission request code; onSDKPermissionGranted only moves on to the upload when the grant
     * carries this code.
     */
    private static final int REQ_CODE_FACE = 10;

    /**
     * Builds the agreement text used by both the dialog and the permission prompt. It returns an
     * empty string when hasAgreementInfo fails, prefers ready-made agreementContent, and otherwise
     * formats an HTML link from the address and the title.
     */
    private String getDialogMessage() {
        if (!hasAgreementInfo()) {
            return "";
        }

        if (!TextUtils.isEmpty(agreementInfo.agreementContent)) {
            return agreementInfo.agreementContent;
        }

        String formatTemplate = "为了更好地保障您的合法权益，请您阅读并同意<a href=\"%s\">%s</a>";
        // hasAgreementInfo guarantees a non-empty title here because the content was empty. A
        // title X becomes 《X》 inside the link, while a title already containing 《 is used as is,
        // so the brackets are not doubled.
        if (!agreementInfo.agreementTitle.contains("《")) {
            formatTemplate = "为了更好地保障您的合法权益，请您阅读并同意<a href=\"%s\">《%s》</a>";
        }
        return String.format(formatTemplate, agreementInfo.agreementAddress, agreementInfo.agreementTitle);
    }

    /**
     * True when there is full agreement text, or both a link address and a title to build one
     * from; an address without a title, or the reverse, counts as no agreement.
     */
    private boolean hasAgreementInfo() {
        if (agreementInfo == null) {
            return false;
        }

        return !TextUtils.isEmpty(agreementInfo.agreementContent) ||
                (!TextUtils.isEmpty(agreementInfo.agreementAddress) && !TextUtils.isEmpty(agreementInfo.agreementTitle));
    }


    /**
     * 展示人脸意愿弹窗（隐私用户协议）
     */
    private void showAgreementDialog() {
        // The left button ends the business through closeFaceController and the right button
        // starts the identity upload; each click is tracked first.
        TwoButtonMessageFragment fragment = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public String getLeft() {
                return getString(R.string.epaysdk_face_agreement_dialog_left_button);
            }

            @Override
            public String getMsg() {
                return getDialogMessage();
            }

            @Override
            public String getRight() {
                return getString(R.string.epaysdk_permission_open_camera_right_button);
            }

            @Override
            public void leftClick() {
                trackBaseData(null, "back", "click", null);
                closeFaceController("FC0000", "用户手动退出该业务");
            }

            @Override
            public void rightClick() {
                trackBaseData(null, "beiginButton", "click", null);
                uploadIndifityInfo(FaceH5TransparentActivity.this);
            }
        });
        LogicUtil.showFragmentInActivity(fragment, this);

        trackBaseData(null, null, "enter", null);
    }


    /**
     * Every consent path ends here: the dialog, a granted permission, an H5c invocation, or no
     * agreement at all.
     */
    private void uploadIndifityInfo(FragmentActivity context) {
        String orderId = BaseData.getBus().orderId;

        final BaseFaceController controller = getFaceController();
        // Without a controller there is no face data or biz type to send, so the SDK fails through
        // ExitUtil instead of closeFaceController.
        if (controller == null) {
            ExceptionUtil.uploadSentry("EP0209");
            ExitUtil.failCallback("FC0106", "SDK内部出现错误退出");
            return;
        }
        JSONObject data = controller.getDataForFace();
        // Tags the request as h5 by writing into the object returned by getDataForFace.
        LogicUtil.jsonPut(data, "faceVerifyTermType", "h5");
        WebankBiz.uploadIdentity(
                context, data,
                controller.getBizType(),
                controller.uuid,
                orderId,
                new NetCallback<UploadIndifityResp>() {
                    @Override
                    public void onUnhandledFail(FragmentActivity host, NewBaseResponse newBaseResponse) {
                        // Shows the server's retcode and retdesc, and passes the same pair to
                        // closeFaceController once the message is dismissed.
                        LogicUtil.showFragmentInActivity(
                                OnlyMessageFragment.getInstance(newBaseResponse.retcode, newBaseResponse.retdesc,
                                        new OnlyMessageFragment.IOnlyMessageCallback() {
                                            @Override
                                            public void callback(String code, String desp) {
                                                closeFaceController(code, desp);
                                            }
                                        }),
                                FaceH5TransparentActivity.this);

                        // In plugin mode the outer tracking service records the outcome, "0" here
                        // and "1" on success.
                        if (ControllerRouter.supportPluginMode()) {
                            ApiProxyManager.get().visit(IOuterDaService.class).trackEvent("1060300219", BaseData.getBus().orderId, "0");
                        }
                    }

                    @Override
                    public void success(FragmentActivity host, UploadIndifityResp uploadIndifityResp) {
                        // verifyId and suggestChannel stay on the controller, so later face steps
                        // can still read them after this activity has finished.
                        controller.verifyId = uploadIndifityResp.orderNo;
                        controller.suggestChannel = uploadIndifityResp.channel;
                        WebViewActivity.launch(context, uploadIndifityResp.faceUrl, null, true, null, true, null, true);
                        if (ControllerRouter.supportPluginMode()) {
                            ApiProxyManager.get().visit(IOuterDaService.class).trackEvent("1060300219", BaseData.getBus().orderId, "1");
                        }
                        finish();
                    }
                });
    }

    @Override
    public BaseFaceController getFaceController() {
        return (BaseFaceController) ControllerRouter.getController("faceH5");
    }

    @Override
    protected String getPermissionWarmingInfo() {
        return getString(R.string.epaysdk_permission_open_camera_warming);
    }

    @Override
    protected String getSDKPermissionDesc(String pmsDes) {
        // The camera prompt appends the agreement text to the permission description, and the
        // grant path in onSDKPermissionGranted uploads without calling showAgreementDialog. With
        // no agreement info, the text after the comma is empty.
        return String.format("%s，%s", pmsDes, getDialogMessage());
    }

    @Override
    protected String getSDKPermissionDescLeftBtn() {
        return getString(R.string.epaysdk_permission_open_camera_left_button);
    }

    @Override
    protected String getSDKPermissionDescRightBtn() {
        return getString(R.string.epaysdk_permission_open_camera_right_button);
    }

    @Override
    protected void go2FaceActivity(String faceScene) {

        // With no agreement to show, both the camera check and the dialog are skipped.
        if (!hasAgreementInfo()) {
            uploadIndifityInfo(this);
            return;
        }

        if (PermissionUtils.hasSelfPermissions(this, Manifest.permission.CAMERA)) {
            BaseFaceController controller = getFaceController();
            // A null controller still gets the dialog; only an H5c-invoked controller skips it and
            // uploads directly.
            if (controller == null || !controller.isInvokeByH5c()) {
                showAgreementDialog();
            } else {
                uploadIndifityInfo(this);
            }
        } else {
            // The outcome arrives through onSDKPermissionGranted, onSDKPermissionDenied or
            // onSDKPermissionCanceled.
            requestSDKPermission(REQ_CODE_FACE, Manifest.permission.CAMERA);
        }

    }

    @Override
    protected void onSDKPermissionCanceled() {
        super.onSDKPermissionCanceled();
        // Cancelling the prompt closes the controller with the same code as the dialog's left
        // button.
        closeFaceController("FC0000", "用户手动退出该业务");
    }

    @Override
    protected void onSDKPermissionDenied(int requestCode, String permission) {
        super.onSDKPermissionDenied(requestCode, permission);
        // Reports the denial as an EP0208 event, then closes the controller with FC0102 and the
        // denial message.
        Watch.Builder watchBuilder = new SWBuilder();
        watchBuilder.action("face_permission_denied")
                .errorCode("EP0208")
                .errorDes(getString(R.string.epaysdk_permission_open_camera_denied));
        PacManHelper.eat(watchBuilder.build());

        closeFaceController("FC0102", getString(R.string.epaysdk_permission_open_camera_denied));
    }

    @Override
    protected void onSDKPermissionGranted(int reqCode) {
        super.onSDKPermissionGranted(reqCode);
        if (REQ_CODE_FACE == reqCode) {
            uploadIndifityInfo(this);
        }
    }


    /**
     * Adds isRealName and the controller's tracking biz type to params, creating a map when it is
     * null; a map passed in is changed in place. Nothing is tracked when no face controller is
     * registered.
     */
    public void trackBaseData(String modName, String moduleName, String type, Map<String, String> params) {
        BaseFaceController faceController = getFaceController();
        if (faceController == null) {
            return;
        }
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("isRealName", "" + BaseData.isRealName());
        params.put("bizType", faceController.getTrackDataBizType());
        EpayDaTrackUtil.trackEvent("faceDetect", "verifyBegin", modName, moduleName, type, params);
    }

}
