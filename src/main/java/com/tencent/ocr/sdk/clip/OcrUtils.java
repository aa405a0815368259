/*
 * Static helpers that build OCR requests, sign them, send them, and show the SDK's dialogs. A
 * request body comes from createRequestBody, which reads the shared OcrSdkState config through
 * getCardConfigMap and switches on the current OcrType. createAuthHeaders/createCloudHeaders or
 * createTc3Headers then sign that exact string with the configured secret id, key and optional
 * token, using sha256Hex, hmacSha256 and bytesToHex, and sendAsyncRequest posts it. Most methods
 * read the global OcrSdkState.holder.state and OcrSdkCore.ConfigHolder.instance, so those must be
 * set up before any call. Several switches match on OcrType ordinal positions, so adding or
 * reordering enum constants silently changes regions, type codes and request bodies.
 */
package com.tencent.ocr.sdk.clip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.could.component.common.ai.eventreport.entry.NetWorkParam;
import com.tencent.could.component.common.ai.log.AiLog;
import com.tencent.could.component.common.ai.net.HttpMethod;
import com.tencent.could.component.common.ai.net.IJsonDataListener;
import com.tencent.could.component.common.ai.net.TXCHttp;
import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.OcrSDKKit;
import com.tencent.ocr.sdk.common.OcrSDKKitBase;
import com.tencent.ocr.sdk.common.OcrSdkCore;
import com.tencent.ocr.sdk.common.OcrSdkState;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.component.CommonDialog2;
import com.tencent.ocr.sdk.component.CommonDialogView;
import com.tencent.ocr.sdk.component.LoadingView;
import com.tencent.ocr.sdk.component.ProgressDialog;
import com.tencent.ocr.sdk.entity.IdCard;
import com.tencent.ocr.sdk.net.HostResolver;
import com.tencent.ocr.sdk.net.NetworkException;
import com.tencent.ocr.sdk.utils.LoadingParam;
import com.tencent.ocr.sdk.utils.SdkLog;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OcrUtils {

    /**
     * Returns the Euclidean distance between two points, e.g. (0,0) and (3,4) gives sqrt(9+16) =
     * 5.0. The squares are summed in int, so the result is exact only while x*x + y*y fits in an
     * int, which holds for coordinate differences up to 32767 on each axis.
     */
    public static double caculate(Point p1, Point p2){
        int x = p1.x - p2.x;
        int y = p1.y - p2.y;
        return Math.sqrt(x*x + y*y);
    }

    public static String getOcrTitle(Context context, OcrType ocrType) {
        // A null context yields an empty title. With a null ocrType, getOcrTip returns an empty
        // tip, so the title is just the "identify" suffix.
        if(context == null){
            return "";
        }
        StringBuilder title = new StringBuilder(getOcrTip(context, ocrType)).
                append(context.getString(R.string.txy_ocr_txt_identify));
        return title.toString();
    }

    /**
     * 为不同的证件类型添加对应参数
     */
    public static HashMap<String, String> getCardConfigMap(String ocrType){
        // Keys depend on the type string. An unrecognised type gives an empty map, and
        // createRequestBody checks for that with maps.size(). Boolean flags are turned into
        // "true"/"false" strings by concatenating with "", so callers can paste them straight into
        // JSON.
        HashMap<String, String> map = new HashMap<>();
        // Reads the process-wide SDK state; state.config must already be populated or each branch
        // throws a NullPointerException.
        OcrSdkState state = OcrSdkState.holder.state;
        switch (ocrType){
            case "id_card":
                IdCard idCard = state.config.getIdCard();
                map.put("CropIdCard", idCard.isCropIdCard() + "");
                map.put("CopyWarn", idCard.isCopyWarn() + "");
                map.put("BorderCheckWarn", idCard.isBorderCheckWarn() + "");
                map.put("ReshootWarn", idCard.isReshootWarn() + "");
                map.put("DetectPsWarn", idCard.isDetectPsWarn() + "");
                map.put("TempIdWarn", idCard.isTempIdWarn() + "");
                map.put("InvalidDateWarn", idCard.isInvalidDateWarn() + "");
                map.put("Quality", idCard.isQuality() + "");
                map.put("CropPortrait", idCard.isCropPortrait() + "");
                map.put("MultiCardDetect", idCard.isMultiCardDetect() + "");
                map.put("ReflectWarn", idCard.isReflectWarn() + "");
                break;
            case "ML_id_card":
                map.put("ML_RetImage", state.config.getMlIdCard().isMlRetImage() + "");
                break;
            case "bank_card":
                map.put("RetBorderCutImage", state.config.getBankCard().isRetBorderCutImage() + "");
                map.put("RetCardNoImage", state.config.getBankCard().isRetCardNoImage() + "");
                map.put("EnableQualityValue", state.config.getBankCard().isEnableQualityValue() + "");
                break;
            case "business_card":
                map.put("RetImageType", state.config.getBusinessCard().getRetImageType());
                break;
            default:
                break;
        }
        return map;
    }

    /**
     * 返回 sha256 格式化后的字符串
     */
    public static String sha256Hex(String content) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Produces the lowercase hex of the SHA-256 over the UTF-8 bytes, always 64 characters.
        // The TC3 signing steps below compare against exactly this form.
        final MessageDigest digest = MessageDigest.getInstance("SHA-256");
        final byte[] bytes = digest.digest(content.getBytes("UTF-8"));
        return bytesToHex(bytes);
    }

    public static CommonDialog2 createCommonDialog(Activity activity, String message, String title,
                                                   String leftBtnText, String rightBtnText,
                                                   boolean onlySetShowRightButton, boolean showButton, boolean showRightButton,
                                                   View.OnClickListener leftOnClickListener, View.OnClickListener rightOnClickListener) {
        // A null message stays null rather than becoming an empty span, because
        // createCommonDialogWithSpan applies the config-driven text and button settings only when
        // message is non-null.
        SpannableString spannableString = null;
        if (message != null) {
            spannableString = new SpannableString(message);
        }
        return createCommonDialogWithSpan(activity, spannableString, title,
                leftBtnText, rightBtnText,  onlySetShowRightButton, showButton, showRightButton,
                leftOnClickListener, rightOnClickListener);
    }

    public static CommonDialog2 createCommonDialogWithSpan(Activity activity, Spanned message, String title,
                                                   String leftBtnText, String rightBtnText,
                                                   boolean onlySetShowRightButton, boolean showButton, boolean showRightButton,
                                                   View.OnClickListener leftOnClickListener, View.OnClickListener rightOnClickListener) {
        Activity acti;
        // A child activity embedded in a parent cannot host a window of its own, so the dialog is
        // built on the parent. The original activity is still recorded as owner further down.
        if (activity.getParent() != null) {
            acti = activity.getParent();
        } else {
            acti = activity;
        }

        int style = R.style.SDKDialog;
        // -2 acts as the "no custom style" marker. Any other value from the UI config replaces the
        // default SDKDialog theme.
        CustomConfigUi config = OcrSdkCore.ConfigHolder.instance.customConfigUi;
        if (config != null) {
            if (config.getRemindDialogCommonStyle() != -2) {
                style = config.getRemindDialogCommonStyle();
            }
        }
        CommonDialog2 dialog = new CommonDialog2(acti, style);
        CommonDialogView commonDialogView = new CommonDialogView(acti, null);
        commonDialogView.titleView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(title)) {
            commonDialogView.titleView.setText(title);
        }
        // TextUtils.isEmpty treats null and "" alike, so the layout's default title and content
        // text stay when none is given.
        if (!TextUtils.isEmpty(message)) {
            commonDialogView.contentView.setText(message);
        }
        // A button with no label is hidden here. The onlySetShowRightButton block below can make
        // it visible again regardless of its text.
        if (!TextUtils.isEmpty(leftBtnText)) {
            commonDialogView.leftBtn.setText(leftBtnText);
        }else{
            commonDialogView.leftBtn.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(rightBtnText)) {
            commonDialogView.rightBtn.setText(rightBtnText);
        }else{
            commonDialogView.rightBtn.setVisibility(View.GONE);
        }
        // 最大高度 500dp
        commonDialogView.setMaxHeight((int) (acti.getResources().getDisplayMetrics().density * 500.0f + 0.5f));
        commonDialogView.setLeftButtonListener(leftOnClickListener);
        commonDialogView.setRightButtonListener(rightOnClickListener);

        // When onlySetShowRightButton is set, exactly one button shows: the right one if
        // showRightButton, otherwise the left. This overrides the text-based hiding above.
        if (onlySetShowRightButton) {
            if (showRightButton) {
                if (commonDialogView.rightBtn != null) {
                    commonDialogView.rightBtn.setVisibility(View.VISIBLE);
                }
                if (commonDialogView.leftBtn != null) {
                    commonDialogView.leftBtn.setVisibility(View.GONE);
                }
            } else {
                if (commonDialogView.rightBtn != null) {
                    commonDialogView.rightBtn.setVisibility(View.GONE);
                }
                if (commonDialogView.leftBtn != null) {
                    commonDialogView.leftBtn.setVisibility(View.VISIBLE);
                }
            }
        }
        if (config != null) {
            commonDialogView.setCommonBgLayoutColor(config.getRemindDialogCommonBgColor());
        }
        // These config setters run after the title and content were set above, so whatever they
        // apply to the content view wins over the caller's values.
        if (message != null && config != null) {
            commonDialogView.setContextText(config.getRemindDialogText());
            commonDialogView.setContextTextColor(config.getRemindDialogTextColor());
            commonDialogView.setContextTextSize(config.getRemindDialogTextSize());
            commonDialogView.setShowTitle(config.isRemindDialogShowTitle());
            commonDialogView.setLeftTextColor(config.getRemindDialogCancelColor());
            commonDialogView.setRightTextColor(config.getRemindDialogConfirmColor());

            // In confirm-on-left mode the two buttons' current text colours are swapped after the
            // cancel and confirm colours were assigned. This keeps each colour with its label once
            // the labels are swapped below. Reordering these steps would pair colours with the
            // wrong labels.
            boolean changeColor = config.isRemindDialogChangeModeTextOnLeft();
            if (commonDialogView.rightBtn != null && commonDialogView.leftBtn != null) {
                if (changeColor) {
                    int temColor = commonDialogView.rightBtn.getCurrentTextColor();
                    int tempColor = commonDialogView.leftBtn.getCurrentTextColor();
                    commonDialogView.rightBtn.setTextColor(tempColor);
                    commonDialogView.leftBtn.setTextColor(temColor);
                }
            } else {
                if(SdkLog.Holder.instance.enabled) {
                    AiLog.error("CommonDialogView", "rightBtn or leftBtn is null");
                }
            }

            // Chooses which side shows confirm text, matching the colour swap just above.
            if(config.isRemindDialogChangeModeTextOnLeft()){
                commonDialogView.setLeftText(config.getRemindDialogConfirmText());
                commonDialogView.setRightText(config.getRemindDialogCancelText());
            }else{
                commonDialogView.setLeftText(config.getRemindDialogCancelText());
                commonDialogView.setRightText(config.getRemindDialogConfirmText());
            }
        }
        // With buttons shown, the dialog is half the screen width, e.g. 1080 px wide gives 540 px.
        // It falls back to wrap-content if no WindowManager is available, and without buttons it
        // fills the parent's width.
        if (showButton) {
            WindowManager wm = (WindowManager) acti.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;
                int dialogWidth = (int) (screenWidth * 0.5f);
                dialog.addContentView(commonDialogView, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                dialog.addContentView(commonDialogView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } else {
            dialog.addContentView(commonDialogView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog.setOwnerActivity(activity);
        // The dialog cannot be dismissed with back or an outside touch, so it closes only through
        // the button listeners.
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Keeps a handle to the content view on the dialog so callers can change texts or buttons
        // after creation.
        dialog.contentView = commonDialogView;
        return dialog;
    }

    /**
     * 根据临时密钥信息获取授权信息，创建鉴权信息
     * @return HashMap<String, String> 鉴权参数
     */
    public static HashMap<String, String> createAuthHeaders(String requestData) throws NetworkException {
        // Credentials, token and action all come from the shared config. A null secret key or
        // action surfaces as the NetworkException below.
        OcrSdkState state = OcrSdkState.holder.state;
        String tempToken = state.config.getTempToken();
        String secretId = state.config.getSecretId();
        String secretKey = state.config.getSecretKey();
        String ocrAction = state.config.getAction();
        OcrSdkCore instance = OcrSdkCore.ConfigHolder.instance;
        // The region is chosen by ordinal position: ordinals 18–24, 26 and 27 map to ap-singapore,
        // 25 to ap-bangkok, and every other type keeps this default.
        String region = "ap-guangzhou";
        // 按 OcrType 的序号选择地域
        switch (instance.currentOcrType().ordinal()) {
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 26:
            case 27:
                region = "ap-singapore";
                break;
            case 25:
                region = "ap-bangkok";
                break;
            default:
                break;
        }
        try {
            // Signs for the fixed host used by createCloudHeaders. Any signing failure is replaced
            // by a generic NetworkException, so the original cause is not passed on.
            HashMap<String, String> headers = createCloudHeaders(requestData, secretId, secretKey, tempToken, ocrAction, "2018-11-19", region);
            return headers;
        } catch (Exception e) {
            throw new NetworkException("getAuthorization happen Exception!");
        }
    }


    public static String getOcrTip(Context context, OcrType ocrType) {
        // A null type returns an empty tip. A non-null type with a null context throws on
        // getString. Front and back variants of a card share one tip, and any type not listed
        // falls through to the generic card tip.
        String ocrTip = "";
        if (ocrType == null) {
            return ocrTip;
        }
        if (ocrType == OcrType.IDCardOCR_FRONT || ocrType == OcrType.IDCardOCR_BACK) {
            ocrTip = context.getString(R.string.txy_ocr_tip_id_card);
        } else if (ocrType == OcrType.BankCardOCR){
            ocrTip = context.getString(R.string.txy_ocr_tip_bank_card);
        } else if (ocrType == OcrType.VinOCR){
            ocrTip = context.getString(R.string.txy_ocr_tip_car_vin);
        } else if (ocrType == OcrType.BusinessCardOCR){
            ocrTip = context.getString(R.string.txy_ocr_tip_business_card);
        } else if (ocrType == OcrType.IDCardOCR_HK03) {
            ocrTip = context.getString(R.string.txy_ocr_hk_idcard_03);
        } else if (ocrType == OcrType.IDCardOCR_HK18) {
            ocrTip = context.getString(R.string.txy_ocr_hk_idcard_18);
        } else if (ocrType == OcrType.Exit_Entry_HK_Macao_Card) {
            ocrTip = context.getString(R.string.txy_ocr_exit_entry_hk_macao_card);
        } else if (ocrType == OcrType.LicensePlateOCR){
            ocrTip = context.getString(R.string.txy_ocr_tip_car_card);
        } else if (ocrType == OcrType.DriverLicenseOCR_FRONT || ocrType == OcrType.DriverLicenseOCR_BACK) {
            ocrTip = context.getString(R.string.txy_ocr_tip_driver_license);
        } else if (ocrType == OcrType.VehicleLicenseOCR_FRONT || ocrType == OcrType.VehicleLicenseOCR_BACK) {
            ocrTip = context.getString(R.string.txy_ocr_tip_vehicle_license);
        } else if (ocrType == OcrType.MLID_PASSPORT){
            ocrTip = context.getString(R.string.txy_ocr_mlid_passport);
        } else if (ocrType == OcrType.IDCardOCR_INDONESIA) {
            ocrTip = context.getString(R.string.txy_ocr_indonesia_idcard);
        } else if (ocrType == OcrType.IDCardOCR_ML) {
            ocrTip = context.getString(R.string.txy_ocr_malaysia_idcard);
        } else if (ocrType == OcrType.DriverLicenseOCR_PHI) {
            ocrTip = context.getString(R.string.txy_ocr_phi_driver_license);
        } else if (ocrType == OcrType.VoteID_PHI) {
            ocrTip = context.getString(R.string.txy_ocr_phi_voteid);
        } else if (ocrType == OcrType.TinID_PHI) {
            ocrTip = context.getString(R.string.txy_ocr_phi_tinid);
        } else if (ocrType == OcrType.SSSID_PHI) {
            ocrTip = context.getString(R.string.txy_ocr_phi_sssid);
        } else if (ocrType == OcrType.UMID_PHI) {
            ocrTip = context.getString(R.string.txy_ocr_phi_umid);
        }else if (ocrType == OcrType.IDCardOCR_TH) {
            ocrTip = context.getString(R.string.txy_ocr_thailand_idcard);
        } else if (ocrType == OcrType.IDCardOCR_KOREA) {
            ocrTip = context.getString(R.string.txy_ocr_korea_idcard);
        } else if (ocrType == OcrType.DriverLicenseOCR_KOREA) {
            ocrTip = context.getString(R.string.txy_ocr_korea_driver_license);
        } else if (ocrType == OcrType.DriverLicenseOCR_INDONESIA) {
            ocrTip = context.getString(R.string.txy_ocr_indonesia_driver_license);
        }else if (ocrType == OcrType.DriverLicenseOCR_THAI) {
            ocrTip = context.getString(R.string.txy_ocr_thai_driver_license);
        }else if (ocrType == OcrType.DriverLicenseOCR_ML) {
            ocrTip = context.getString(R.string.txy_ocr_ml_driver_license);
        }else if (ocrType == OcrType.IDCardOCR_SINGAPORE) {
            ocrTip = context.getString(R.string.txy_ocr_singapore_idcard);
        }else if (ocrType == OcrType.DriverLicenseOCR_SINGAPORE) {
            ocrTip = context.getString(R.string.txy_ocr_singapore_driver_license);
        } else if (ocrType == OcrType.IDCardOCR_JAPAN) {
            ocrTip = context.getString(R.string.txy_ocr_japan_idcard);
        } else if (ocrType == OcrType.DriverLicenseOCR_JAPAN) {
            ocrTip = context.getString(R.string.txy_ocr_japan_driver_license);
        } else if (ocrType == OcrType.IDCardOCR_MACAU) {
            ocrTip = context.getString(R.string.txy_ocr_macau_idcard);
        } else if (ocrType == OcrType.IDCardOCR_TAIWAN) {
            ocrTip = context.getString(R.string.txy_ocr_taiwan_idcard);
        } else if (ocrType == OcrType.PinkCard_THAI) {
            ocrTip = context.getString(R.string.txy_ocr_thai_pinkcard);
        }else {
            ocrTip = context.getString(R.string.txy_ocr_tip_card);
        }
        return ocrTip;
    }



    /**
     * 根据不同精细程度的识别传入不同的 URL 和认证授权信息
     */
    public static void sendAsyncRequest(final String requestData, String ocrAction, String host, IJsonDataListener listener) {
        // host must be a bare name without a scheme. The request goes to its root path, which
        // matches the "/" canonical URI signed in createTc3Headers.
        String URL = "https://" + host;
        try {
            // The headers sign this exact requestData string. The body must be sent unchanged,
            // which is why gzip is off below.
            HashMap<String, String> requestHeaders = createTc3Headers(requestData, ocrAction, host);

            NetWorkParam tcHttpRequest = NetWorkParam.NetWorkParamBuilder.newBuilder()
                    .setUrl(URL)
                    .setHttpMethod(HttpMethod.POST)
                    .setRequestData(requestData)
                    .setGzip(false)
                    .setRequestHeaders(requestHeaders)
                    .setRetryTimes(1).createNetWorkParam();
            // The request runs asynchronously. Results and errors reach the caller only through
            // listener, and one retry is configured.
            TXCHttp.sendRequest(tcHttpRequest, listener);
        } catch (final Exception e) {
            if(SdkLog.Holder.instance.enabled) {
                AiLog.error("NetWorkManager", "createAsynNetHeader error: "+e.getLocalizedMessage());
            }
            if (listener != null) {
                listener.onFailed("createAsynNetHeader error!");
            }
        }
    }


    public static byte[] hmacSha256(byte[] key, String data)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        // Computes HMAC-SHA256 of data's UTF-8 bytes under key. It is used in a chain where each
        // output becomes the next key.
        Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
        sha256_HMAC.init(new SecretKeySpec(key, sha256_HMAC.getAlgorithm()));
        byte[] digest = sha256_HMAC.doFinal(data.getBytes("UTF-8"));
        return digest;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            // Masking with 0xFF stops sign extension. Byte -1 becomes int 255 and prints "ff"
            // rather than "ffffffff", so each byte gives exactly two lowercase hex digits.
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    public static HashMap<String, String> createTc3Headers(String payload, String action, String host)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        // ************* 步骤 1：拼接规范请求串 ***********
        String algorithm = "TC3-HMAC-SHA256";
        // The timestamp is in whole seconds. Appending "000" below turns it back into
        // milliseconds, so the UTC signing date always comes from the same instant sent in
        // X-TC-Timestamp.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String date = "";

        OcrSdkState state = OcrSdkState.holder.state;
        String tempToken = state.config.getTempToken();
        String secretId = state.config.getSecretId();
        String secretKey = state.config.getSecretKey();

        String canonicalUri = "/";
        String canonicalQueryString = "";
        // Signed header names are lowercase, and each value must equal the Content-Type and Host
        // headers actually sent below. Otherwise the server computes a different signature.
        String canonicalHeaders = "content-type:application/json; charset=utf-8\n" + "host:" + host + "\n";
        String signedHeaders = "content-type;host";
        String canonicalRequest = "POST\n" + canonicalUri + "\n" + canonicalQueryString + "\n"
                + canonicalHeaders + "\n" + signedHeaders + "\n" + OcrUtils.sha256Hex(payload);

        // ************* 步骤 2：拼接待签名字符串 *************
        String credentialScope = "";
        String hashedRequestPayload = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Formatting in UTC rather than the device zone keeps the credential-scope date consistent
        // with the server near midnight.
        date = sdf.format(new Date(Long.valueOf(timestamp + "000")));
        // 服务名取 host 的第一段
        String[] hostNames = host.split("\\.");
        // For a host such as x.y.z the service becomes x. That name goes into both the credential
        // scope and the key derivation.
        String service = hostNames[0];
        credentialScope = date + "/" + service + "/" + "tc3_request";
        hashedRequestPayload = OcrUtils.sha256Hex(canonicalRequest);
        String stringToSign = algorithm + "\n" + timestamp + "\n" + credentialScope + "\n"
                + hashedRequestPayload;

        // ************* 步骤 3：计算签名 *************
        byte[] secretDate = OcrUtils.hmacSha256(("TC3" + secretKey).getBytes(StandardCharsets.UTF_8),
                date);
        // The signing key is derived in a fixed order: "TC3"+secretKey keys the date, that result
        // keys the service, and that result keys "tc3_request". The final key signs stringToSign.
        // Changing any link changes the signature.
        byte[] secretService = OcrUtils.hmacSha256(secretDate, service);
        byte[] secretSigning = OcrUtils.hmacSha256(secretService, "tc3_request");
        String signature = OcrUtils.bytesToHex(OcrUtils.hmacSha256(secretSigning, stringToSign)).toLowerCase();

        // ************* 步骤 4：拼接 Authorization *************
        String authorization = algorithm + " " + "Credential=" + secretId + "/"
                + credentialScope + ", "
                + "SignedHeaders=" + signedHeaders + ", "
                + "Signature=" + signature;
        // 按 OcrType 的序号选择地域
        int ocrType = OcrSdkCore.ConfigHolder.instance.ocrType.ordinal();
        // This region uses the ordinal of the ocrType field directly: ordinals 5 and 6 map to
        // ap-hongkong, 18 and 28 to ap-jakarta, and all others to ap-singapore.
        String reqRegion = "ap-singapore";
        if (ocrType == 5 || ocrType == 6) {
            reqRegion = "ap-hongkong";
        } else if (ocrType == 18 || ocrType == 28) {
            reqRegion = "ap-jakarta";
        }
        HashMap<String,String> headers = new HashMap<String, String>();
        // The token header is added only for a non-empty temporary token; plain key pairs send no
        // X-TC-Token.
        if (tempToken != null && !tempToken.isEmpty()) {
            headers.put("X-TC-Token",tempToken);
        }
        headers.put("Authorization", authorization);
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("Host", host);
        headers.put("X-TC-Action", action);
        headers.put("X-TC-Timestamp",timestamp);
        // This path sends a fixed API version, unlike createCloudHeaders, which takes the version
        // as an argument.
        headers.put("X-TC-Version", "2018-03-01");
        headers.put("X-TC-Region", reqRegion);
        headers.put("X-TC-RequestClient", "ANDROID_SDK_" + OcrSDKKit.getInstance().getVersion());
        return headers;
    }

    /**
     * Reports a user cancellation with the error code "OcrSdk.UserCancelOcr", first to the
     * registered callback and then to the double-sided flow, and only then resets the core. The
     * message stays empty when context is null.
     */
    public static void cancelOcr(Context context) {
        String msg = "";
        if(context != null ){
            msg = context.getResources().getString(R.string.txt_user_cancel_ocr);
        }
        OcrSdkCore instance = OcrSdkCore.ConfigHolder.instance;
        if(instance.callback != null){
            ((OcrSDKKit.KitCallback) instance.callback).onError("OcrSdk.UserCancelOcr", msg);
        }

        OcrSDKKitBase sdkKitBase = OcrSDKKitBase.getInstance();
        sdkKitBase.onDoubleSideError("OcrSdk.UserCancelOcr", msg);
        instance.reset();
    }

    /**
     * Maps enum ordinals to numeric type codes, e.g. ordinal 6 or 30 gives 4 and ordinal 35 gives
     * 9. Any ordinal not listed returns 0, and a null ocrType throws.
     */
    public static int getOcrTypeCode(OcrType ocrType) {

        int side = 0;
        // 按 OcrType 的序号映射
        switch (ocrType.ordinal()) {
            case 0:
            case 10:
                side = 1;
                break;
            case 1:
                side = 2;
                break;
            case 5:
                side = 3;
                break;
            case 6:
            case 30:
                side = 4;
                break;
            case 7:
            case 9:
            case 28:
            case 29:
                side = 5;
                break;
            case 18:
            case 19:
                side = 6;
                break;
            case 25:
                side = 7;
                break;
            case 35:
                side = 9;
                break;
            default:
                break;
        }
        return side;
    }

    /**
     * 加载中的对话框
     */
    public static Dialog createLoadingDialog(Activity activity,
                                             LoadingParam param, DialogInterface.OnCancelListener onCancelListener) {
        // Returns null instead of a dialog when the activity is absent or finishing, so callers
        // must check the result before calling show().
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        Activity acti;
        if (activity.getParent() != null) {
            acti = activity.getParent();
        } else {
            acti = activity;
        }

        Dialog dialog = new Dialog(acti, R.style.SDKDialog);
        // Without a cancel listener the loading dialog cannot be dismissed by the user. With one,
        // back-press cancels it and the listener runs.
        if(onCancelListener == null) {
            dialog.setCancelable(false);
        } else {
            dialog.setCancelable(true);
            dialog.setOnCancelListener(onCancelListener);
        }
        LoadingView loadingView = new LoadingView(acti);
        // param must be non-null; only its text is used.
        loadingView.setLoadingText(param.text);

        dialog.addContentView(loadingView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setOwnerActivity(activity);
        return dialog;
    }

    /**
     * 创建加载进度条的对话框
     */
    public static ProgressDialog createProgressDialog(final Activity activity,
                                                      final int max, DialogInterface.OnCancelListener onCancelListener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        Activity acti = null;
        if (activity.getParent() != null) {
            acti = activity.getParent();
        } else {
            acti = activity;
        }
        // The dialog is sized from the display: 16% of its height and 63% of its width. For
        // example, 1080x1920 gives 680 px wide and 307 px tall after truncation. If no
        // WindowManager is available, the default size is kept.
        ProgressDialog progressDialog = new ProgressDialog(acti, onCancelListener);
        progressDialog.setMax(max);
        WindowManager manager = acti.getWindowManager();
        if (manager != null) {
            Display defaultDisplay = manager.getDefaultDisplay();
            Point size = new Point();
            defaultDisplay.getSize(size);
            Window dialogWindow = progressDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.height = (int) (size.y * 0.16f);
            lp.width = (int) (size.x * 0.63f);
            dialogWindow.setAttributes(lp);
        }
        return progressDialog;
    }

    /**
     * check host is reachable
     * @param host 主机IP地址，或域名地址，不带http头
     */
    public static boolean isHostReachable(String host) {
        OcrSdkState state = OcrSdkState.holder.state;
        // Hosts that resolved before are answered from the cache without a lookup. Failures are
        // never cached, so an unreachable host is looked up again on each call.
        if(state.hostCache == null ? false : state.hostCache.contains(host)){
            Log.e("NetWorkManager", "get host in cache ! " + host);
            return true;
        }

        try {
            int timeout = 5000;
            HostResolver client = new HostResolver(host);
            Thread thread = new Thread(client);
            thread.start();
            // Resolution runs on its own thread, and this call waits at most 5000 ms. The thread
            // is not stopped on timeout, and a result that arrives later is neither returned nor
            // cached.
            thread.join(timeout);

            InetAddress address;
            // The address is read under the resolver's lock, the same object the resolver thread
            // presumably updates, so a value written just before the join returned is seen here.
            synchronized (client) {
                address = client.address;
            }
            if (address != null) {
                // Lazily creating and filling the cache under the OcrSdkState class lock keeps
                // concurrent successful lookups from each creating their own set.
                synchronized (OcrSdkState.class) {
                    if(state.hostCache == null){
                        state.hostCache = new HashSet<>();
                    }
                    state.hostCache.add(host);
                }
                return true;
            }
            return false;
        } catch (final Exception e) {
            return false;
        }
    }

    /**
     * Returns false when either argument is null or the array has no match. Identity comparison is
     * enough because enum constants are singletons.
     */
    public static boolean containsType(OcrType ocrType, OcrType[] subOcrTypes) {
        boolean contains = false;
        if(ocrType != null &&
                subOcrTypes != null){
            for (OcrType subOcrType : subOcrTypes) {
                if(ocrType == subOcrType){
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    /**
     * Builds the JSON body with String.format, chosen by the current type's ordinal. data and
     * second_data are inserted without escaping, so they must already be JSON-safe (for example
     * Base64). Any exception becomes a NetworkException, and an unsupported ordinal returns ""
     * after logging.
     */
    public static String createRequestBody(String data,
                  String second_data) throws NetworkException {
        String requestData = "";
        try {
            OcrSdkState state = OcrSdkState.holder.state;
            HashMap<String, String> maps = getCardConfigMap(state.config.getOcrType());
            OcrType ocrType = OcrSdkCore.ConfigHolder.instance.currentOcrType();
            // side starts as "BACK" and is switched to "FRONT" only in the first branch. The later
            // branches decide the side from their own type checks.
            String side = "BACK";
            // 按 OcrType 的序号拼接请求体
            switch (ocrType.ordinal()) {
                case 0:
                case 1:
                    String config = "";
                    // Each entry is prefixed with a comma and quoted with escaped quotes, because
                    // Config is a JSON object nested inside a string. For example,
                    // {CropIdCard=true} gives ",\"CropIdCard\":true", and substring(1) drops the
                    // leading comma. This needs a non-empty map; an empty one makes substring
                    // throw, which becomes a NetworkException.
                    for (HashMap.Entry<String, String> entry : maps.entrySet()) {
                        config = String.format("%s,\\\"%s\\\":%s", config, entry.getKey(), entry.getValue());
                    }
                    if (ocrType == OcrType.IDCardOCR_FRONT) {
                        side = "FRONT";
                    }
                    OcrSDKConfig sdkConfig = OcrSdkCore.ConfigHolder.instance.sdkConfig;
                    if(sdkConfig != null && sdkConfig.isEnableReflectDetail()){
                        requestData = String.
                                format("{\"ImageBase64\":\"%s\",\"CardSide\":\"%s\",\"Config\":\"{%s}\", \"EnableReflectDetail\":%b}", data, side, config.substring(1), sdkConfig.isEnableReflectDetail());

                    }else{
                        requestData = String.
                                format("{\"ImageBase64\":\"%s\",\"CardSide\":\"%s\",\"Config\":\"{%s}\"}", data, side, config.substring(1));
                    }
                    break;
                case 2:
                    // Here entries are added as real top-level JSON fields with unquoted values,
                    // so "true"/"false" become JSON booleans. The body keeps only ImageBase64 when
                    // the map is empty.
                    for (HashMap.Entry<String, String> entry : maps.entrySet()) {
                        requestData = String.format("%s,\"%s\":%s", requestData, entry.getKey(), entry.getValue());
                    }
                    if (maps.size() > 0) requestData = String.format("{\"ImageBase64\":\"%s\"%s}", data, requestData);
                    else requestData = String.format("{\"ImageBase64\":\"%s\"}", data);
                    break;
                case 3:
                    for (HashMap.Entry<String, String> entry : maps.entrySet()) {
                        // Values are quoted and escaped to fit inside the Config string.
                        // requestData.substring(1) removes the leading comma and runs only when
                        // entries exist.
                        requestData = String.format("%s,\\\"%s\\\":\\\"%s\\\"", requestData, entry.getKey(), entry.getValue());
                    }
                    // 配置中有 Key、Value 时
                    if (maps.size() > 0) requestData = String.format("{\"ImageBase64\":\"%s\",\"Config\":\"{%s}\"}", data, requestData.substring(1));
                    else requestData = String.format("{\"ImageBase64\":\"%s\"}", data);
                    break;
                case 4:
                case 7:
                case 9:
                case 12:
                case 13:
                case 25:
                    requestData = String.format("{\"ImageBase64\":\"%s\"}", data);
                    break;
                case 5:
                case 6:
                    requestData =  String.format("{\"ImageBase64\":\"%s\",\"DetectFake\":true, \"ReturnHeadImage\":true}", data);
                    break;
                case 10:
                case 11:
                    IdCard idCard = state.config.getIdCard();
                    // side is always "BACK" at this point, so only HMT_RESIDENT_PERMIT_OCR sends
                    // "FRONT"; the other type in this branch sends "BACK".
                    requestData = String.format("{\"ImageBase64\":\"%s\",\"CardSide\":\"%s\", \"CropPortrait\":%b}", data,
                            ocrType == OcrType.HMT_RESIDENT_PERMIT_OCR ? "FRONT" : side, idCard.isCropPortrait());
                    break;
                case 14:
                case 15:
                case 16:
                case 17:
                    requestData = String.format("{\"ImageBase64\":\"%s\",\"CardSide\":\"%s\"}", data,
                            ocrType == OcrType.DriverLicenseOCR_FRONT
                                    || ocrType == OcrType.VehicleLicenseOCR_FRONT ? "FRONT" : side);
                    break;
                case 18:
                    requestData = String.format("{\"ImageBase64\":\"%s\"," +
                            "\"ReturnHeadImage\":true, \"Scene\":\"V1\"}", data);
                    break;
                case 19:
                    // Uses only the ML_RetImage entry. A non-empty map without that key would put
                    // the literal null into the JSON.
                    if (maps.size() > 0) requestData = String.format("{\"ImageBase64\":\"%s\",\"RetImage\":%s}", data, maps.get("ML_RetImage"));
                    else requestData = String.format("{\"ImageBase64\":\"%s\"}", data);
                    break;
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 26:
                case 27:
                    requestData = String.format("{\"ImageBase64\":\"%s\"," +
                            "\"ReturnHeadImage\":true}", data);
                    break;
                case 35:
                    // With no back image, the request asks for the portrait in Config. With one,
                    // both images are sent and no Config is added.
                    if (TextUtils.isEmpty(second_data)) {
                        requestData = String.format("{\"ImageBase64\":\"%s\", \"Config\":\"{\\\"RetImage\\\":\\\"portrait\\\"}\"}", data);
                    } else {
                        requestData = String.format("{\"ImageBase64\":\"%s\", \"BackImageBase64\":\"%s\"}", data, second_data);
                    }
                    break;
                default:
                    if(SdkLog.Holder.instance.enabled) {
                        AiLog.error("NetWorkManager", "un support ocr type");
                    }
                    break;
            }
        } catch (Exception e) {
            if(SdkLog.Holder.instance.enabled) {
                AiLog.error("NetWorkManager", "initRequestData has error！ "+e.getMessage());
            }
            throw new NetworkException("createRequestData Exception!");
        }
        return requestData;
    }

    /**
     * 创建鉴权信息
     * @param payload 请求参数
     * @param secretId TC id
     * @param secretKey TC key
     * @param tempToken 临时 token
     * @param ocrAction 任务 action
     * @param version 接口请求 version
     * @param region 请求地域
     */
    public static HashMap<String, String> createCloudHeaders(String payload, String secretId,
                                                             String secretKey, String tempToken, String ocrAction,
                                                             String version, String region)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        // ************* 步骤 1：拼接规范请求串 ***********
        String algorithm = "TC3-HMAC-SHA256";
        // Same four-step TC3 signing as createTc3Headers, but the host and service are fixed while
        // version and region come from the caller. The timestamp and UTC date come from one
        // reading so the scope and header agree.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String date = "";
        String canonicalUri = "/";
        String canonicalQueryString = "";
        // The fixed host here must stay identical to the Host header set at the end, or the
        // signature will not verify.
        String canonicalHeaders = "content-type:application/json; charset=utf-8\n" + "host:ocr.tencentcloudapi.com\n";
        String signedHeaders = "content-type;host";
        String canonicalRequest = "POST\n" + canonicalUri + "\n" + canonicalQueryString + "\n"
                + canonicalHeaders + "\n" + signedHeaders + "\n" + sha256Hex(payload);

        // ************* 步骤 2：拼接待签名字符串 *************
        String credentialScope = "";
        String hashedRequestPayload = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        date = sdf.format(new Date(Long.parseLong(timestamp + "000")));
        // 服务
        String service = "ocr";
        credentialScope = date + "/" + service + "/" + "tc3_request";
        hashedRequestPayload = sha256Hex(canonicalRequest);
        String stringToSign = algorithm + "\n" + timestamp + "\n" + credentialScope + "\n"
                + hashedRequestPayload;

        // ************* 步骤 3：计算签名 *************
        byte[] secretDate = hmacSha256(("TC3" + secretKey).getBytes("UTF-8"), date);
        byte[] secretService = hmacSha256(secretDate, service);
        byte[] secretSigning = hmacSha256(secretService, "tc3_request");
        // bytesToHex already emits lowercase, which the scheme expects.
        String signature = bytesToHex(hmacSha256(secretSigning, stringToSign));

        // ************* 步骤 4：拼接 Authorization *************
        String authorization = algorithm + " " + "Credential=" + secretId + "/"
                + credentialScope + ", "
                + "SignedHeaders=" + signedHeaders + ", "
                + "Signature=" + signature;

        HashMap<String,String> headers = new HashMap<String, String>();
        // As in createTc3Headers, the token header is included only when a non-empty temporary
        // token is supplied.
        if (tempToken != null && !tempToken.isEmpty()) {
            headers.put("X-TC-Token",tempToken);
        }
        headers.put("Authorization", authorization);
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("Host", "ocr.tencentcloudapi.com");
        headers.put("X-TC-Action", ocrAction);
        headers.put("X-TC-Timestamp",timestamp);
        headers.put("X-TC-Version", version);
        headers.put("X-TC-Region", region);
        headers.put("X-TC-RequestClient", "ANDROID_SDK_" + OcrSDKKit.getInstance().getVersion());
        return headers;
    }
}
