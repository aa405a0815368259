/*
 * Plain data object with no logic. The encrypted fields come from the reply; the decrypted ones
 * stay empty until the setters store what the caller decrypted, since nothing here decrypts.
 * SdkConfig carries the scan options as received, with unset numbers at 0 and unset flags false.
 */
package com.netease.epay.sdk.tencent.ocr.util.model;

/**
 * Reply of "get_wb_federation_token.htm": the OCR service's temporary credentials, encrypted for the
 * session (with ivStr), and the scan's settings; the decrypted credentials are kept beside them.
 */
public final class TencentOcrInfo {
  public String tmpSecretId;
  public String tmpSecretKey;
  public String token;
  public String ivStr;
  public SdkConfig sdkConfig;

  /**
   * Null until the setters below, or direct writes, fill them.
   */
  public String decryptedTmpSecretId;
  public String decryptedTmpSecretKey;
  public String decryptedToken;

  public void setDecryptedTmpSecretId(String decryptedTmpSecretId) {
    this.decryptedTmpSecretId = decryptedTmpSecretId;
  }

  public void setDecryptedTmpSecretKey(String decryptedTmpSecretKey) {
    this.decryptedTmpSecretKey = decryptedTmpSecretKey;
  }

  public void setDecryptedToken(String decryptedToken) {
    this.decryptedToken = decryptedToken;
  }

  public static class SdkConfig {
    public boolean isRemoveAlbum;
    public double compressionRatio;
    public boolean enableQualityValue;
    public boolean retBorderCutImage;
    public boolean retCardNoImage;
    public boolean copyWarn;
    public boolean borderCheckWarn;
    public boolean reshootWarn;
    public int autoTimeout;
    public boolean openDebugLog;
    public boolean openLog;
  }
}
