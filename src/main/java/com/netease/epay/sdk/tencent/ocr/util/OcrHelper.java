/*
 * Runs the Tencent OCR SDK bank-card scan and turns its outcome into an OcrCallback call.
 * startBankCardOcr builds an OcrSDKConfig and a CustomConfigUi from the given TencentOcrInfo,
 * initialises the shared OcrSDKKit and passes it the decrypted temporary credentials. It then
 * hooks the custom layout's light and album buttons and starts the scan, parsing the JSON result
 * into OcrInfo. The static isLightOpen flag tracks the light-button label, and destroy releases
 * the kit and resets the flag.
 */
package com.netease.epay.sdk.tencent.ocr.util;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.tencent.ocr.R;
import com.netease.epay.sdk.tencent.ocr.util.model.OcrInfo;
import com.netease.epay.sdk.tencent.ocr.util.model.TencentOcrInfo;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.ISDKKitResultListener;
import com.tencent.ocr.sdk.common.LanguageStyle;
import com.tencent.ocr.sdk.common.OcrEventListener;
import com.tencent.ocr.sdk.common.OcrModeType;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.OcrSDKKit;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.entity.OcrProcessResult;

import java.util.HashMap;

/**
 * 功能：OCR相关帮助类
 */

public final class OcrHelper {

  /**
   * Shared by all scans; the light button toggles it, and only destroy or setIsLightOpen resets
   * it.
   */
  private static boolean isLightOpen;

  private OcrHelper() {
  }

  public static void destroy() {
    OcrSDKKit.getInstance().release();
    setIsLightOpen(false);
  }

  private static CustomConfigUi getCustomConfigUi(Context context, TencentOcrInfo.SdkConfig sdkConfig) {
    boolean isRemoveAlbum = sdkConfig != null && sdkConfig.isRemoveAlbum;

    CustomConfigUi customConfigUi = new CustomConfigUi();
    customConfigUi.setShowTitleBar(false);
    customConfigUi.setShowStatusBar(true);
    customConfigUi.setShowTipsIcon(false);
    customConfigUi.setRemoveAlbum(isRemoveAlbum);
    customConfigUi.setShowTipsTextSize(UiUtil.px2dp(context, 15));
    customConfigUi.setShowCustomPermissionDialog(true);
    customConfigUi.setShowTipsText(LogicUtil.getStringByRes(R.string.epaysdk_ocr_scan_tip));
    customConfigUi.setPortraitLayoutResId(R.layout.epaysdk_ocr_detect_fragment);
    customConfigUi.setBackActionIconResId(R.drawable.epaysdk_ocr_ic_back);
    return customConfigUi;
  }

  public static void setIsLightOpen(boolean isLightOpen) {
    OcrHelper.isLightOpen = isLightOpen;
  }

  public static void startBankCardOcr(Context context, TencentOcrInfo tencentOcrInfo, OcrCallback callback) {
    // A null info fails at once with code ocrConfigError and an empty request id, without touching
    // the SDK.
    if (tencentOcrInfo == null) {
      if (callback != null) {
        callback.onFailed("ocrConfigError", "config error", "");
      }
      return;
    }
    // A missing sdkConfig is replaced by a new default instance, so the field reads below need no
    // null checks; a null sdkConfig also keeps the album entry in the UI.
    TencentOcrInfo.SdkConfig sdkConfig = tencentOcrInfo.sdkConfig == null ? new TencentOcrInfo.SdkConfig() : tencentOcrInfo.sdkConfig;

    OcrModeType modeType = OcrModeType.OCR_DETECT_AUTO;
    OcrType ocrType = OcrType.BankCardOCR;

    OcrSDKConfig.Builder builder = OcrSDKConfig.newBuilder("", "", null);
    float compressionRatio = (float) sdkConfig.compressionRatio;
    // Only a positive ratio is passed on; zero or a negative value leaves the builder's own
    // default.
    if (compressionRatio > 0) {
      builder.setCompressionRatio(compressionRatio);
    }
    OcrSDKConfig ocrSDKConfig = builder.setOcrType(ocrType)
        .setModeType(modeType)
        .setLanguageStyle(LanguageStyle.SIMPLIFIED_CHINESE)
        .setEnableQualityValue(sdkConfig.enableQualityValue)
        .setRetBorderCutImage(sdkConfig.retBorderCutImage)
        .setRetCardNoImage(sdkConfig.retCardNoImage)
        .setCopyWarn(sdkConfig.copyWarn)
        .setBorderCheckWarn(sdkConfig.borderCheckWarn)
        .setReshootWarn(sdkConfig.reshootWarn)
        .setSupportOnlyAlbumMode(true)
        .setOpenClipImage(false)
        .setAutoTimeout(sdkConfig.autoTimeout)
        .setOpenDebugLog(sdkConfig.openDebugLog)
        .isOpenLog(sdkConfig.openLog)
        .build();

    CustomConfigUi customConfigUi = getCustomConfigUi(context, sdkConfig);

    // 初始化OCR SDK, 设置OcrSDKConfig
    OcrSDKKit.getInstance().initWithConfig(context, ocrSDKConfig);

    // 传入后端生成的临时密钥以及token
    OcrSDKKit.getInstance().updateFederationToken(tencentOcrInfo.decryptedTmpSecretId, tencentOcrInfo.decryptedTmpSecretKey, tencentOcrInfo.decryptedToken);

    // The listener is registered before startProcessOcr, so onMainViewCreate can wire the custom
    // buttons when the scan view appears.
    OcrSDKKit.getInstance().setOcrEventListener(new OcrEventListener() {
      @Override
      public void onMainViewCreate(View containerView) {
        if (containerView != null) {
          // Each view is looked up in the container passed in, and wiring is skipped for any id it
          // lacks.
          View lighterButton = containerView.findViewById(R.id.btn_light);
          if (lighterButton != null) {
            lighterButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // The flag flips first, so the label names the next action: after the light is
                // turned on, the text reads light_off. The click is then forwarded to
                // light_image_button. If that button is absent, the flag still flips but the label
                // is not updated.
                isLightOpen = !isLightOpen;
                ImageButton imageButton = containerView.findViewById(R.id.light_image_button);
                if (imageButton != null) {
                  TextView textView = containerView.findViewById(R.id.light_btn_text);
                  if (textView != null) {
                    textView.setText(isLightOpen ? R.string.epaysdk_ocr_light_off : R.string.epaysdk_ocr_light_on);
                  }
                  imageButton.performClick();
                }
              }
            });
          }

          Button button = containerView.findViewById(R.id.epaysdk_album_btn);
          if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // The visible album button forwards its click to album_image_button.
                ImageButton imageButton = containerView.findViewById(R.id.album_image_button);
                if (imageButton != null) {
                  imageButton.performClick();
                }
              }
            });
          }
        }
      }

      @Override
      public void onEventParamMap(HashMap<String, Object> paramMap) {
      }

      @Override
      public void onMainViewDestroy() {
      }
    });

    // context must be an SdkActivity; any other Context makes this cast throw ClassCastException.
    OcrSDKKit.getInstance().startProcessOcr((SdkActivity) context, ocrType, customConfigUi, new ISDKKitResultListener() {
      @Override
      public void onProcessSucceed(String resultJsonString, OcrProcessResult ocrProcessResult) {
        // Nothing reaches the callback if the JSON string is null or SdkGson returns null for it.
        if (resultJsonString != null) {
          OcrInfo ocrInfo = com.netease.epay.sdk.base.util.SdkGson.toObject(resultJsonString, OcrInfo.class);
          if (callback != null && ocrInfo != null) {
            callback.onSuccess(ocrInfo);
          }
        }
      }

      @Override
      public void onProcessFailed(String errorCode, String errorMessage, OcrProcessResult ocrProcessResult) {
        // The request id from the failed result is passed on as the third argument.
        if (callback != null) {
          callback.onFailed(errorCode, errorMessage, ocrProcessResult.getRequestId());
        }
      }
    });
  }

  /**
   * onFailed gets an empty request id for the local config error and the SDK's request id for scan
   * failures.
   */
  public interface OcrCallback {
    void onSuccess(OcrInfo ocrInfo);

    void onFailed(String errorCode, String errorMessage, String requestId);
  }
}
