/*
 * Holds the bank-card OCR result that OcrHelper parses from the OCR SDK's JSON with SdkGson. Each
 * field binds by its @SerializedName to a capitalised JSON key, and a missing key leaves the field
 * null, or 0 for qualityValue.
 */
package com.netease.epay.sdk.tencent.ocr.util.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 功能：银行卡OCR识别结果
 */
public final class OcrInfo {
  @SerializedName("BorderCutImage")
  public String borderCutImage; //边框切割图
  @SerializedName("CardNoImage")
  public String cardNoImage; //卡号切割图
  @SerializedName("QualityValue")
  public int qualityValue; //图像质量亮度
  // 响应
  @SerializedName("RequestId")
  public String requestId;
  @SerializedName("CardNo")
  public String cardNo;
  @SerializedName("CardName")
  public String cardName;
  @SerializedName("ValidDate")
  public String validDate;
  @SerializedName("CardType")
  public String cardType;
  @SerializedName("BankInfo")
  public String bankInfo;
  @SerializedName("WarningCode")
  public List<Integer> ocrWarningCode; //识别告警
}
