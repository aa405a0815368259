/*
 * Client for account phone-binding and lock calls. Each public method builds name/value parameters
 * and passes them to requestApi. requestApi uses buildSignedParams to AES-encrypt the query string
 * with the caller's key and pair it with the product token. parseResponse then reads the code and
 * message and decrypts the hex payload with the same key. Reply codes become either a
 * ResultBuilder value or error, or an ApiException. JSON and HTTP failures become ApiException
 * with user-facing text.
 */
package com.netease.mkey.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import com.netease.mkey.R;
import com.netease.mkey.util.HttpClient2;
import com.netease.mkey.widget.CommonUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi {

  /**
   * Encrypts with AES/ECB/PKCS7Padding under key; an unsupported provider, a bad key length or a
   * padding failure returns null instead of throwing.
   */
  @SuppressLint("TrulyRandom")
  private static byte[] aesEncrypt(byte[] data, byte[] key) {
    SecretKeySpec k = new SecretKeySpec(key, "AES");
    try {
      Cipher c = Cipher.getInstance("AES/ECB/PKCS7Padding");
      c.init(Cipher.ENCRYPT_MODE, k);
      return c.doFinal(data);
    } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
        | IllegalBlockSizeException | BadPaddingException e) {
      return null;
    }
  }

  /**
   * Inverse of aesEncrypt with the same mode; a wrong key or corrupted ciphertext normally fails
   * padding and yields null.
   */
  private static byte[] aesDecrypt(byte[] data, byte[] key) {
    SecretKeySpec k = new SecretKeySpec(key, "AES");
    try {
      Cipher c = Cipher.getInstance("AES/ECB/PKCS7Padding");
      c.init(Cipher.DECRYPT_MODE, k);
      return c.doFinal(data);
    } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
        | IllegalBlockSizeException | BadPaddingException e) {
      return null;
    }
  }

  // Encrypts the request parameters and sends them together with the product token.
  private static ArrayList<DataStructure.NameValuePair2> buildSignedParams(String token, byte[] key,
      ArrayList<DataStructure.NameValuePair2> params) {
    // The whole query string is encrypted as one unit, so the request shows only hex ciphertext,
    // never individual parameter names or values.
    byte[] encryptedParams = aesEncrypt(HttpClient2.buildQueryString(params).getBytes(), key);
    String encryptedParamsStr = CommonUtils.bytesToHex(encryptedParams);
    ArrayList<DataStructure.NameValuePair2> ret = new ArrayList<>();
    // Exactly two fields go out, the token and the ciphertext; params itself is not added to the
    // result.
    ret.add(new DataStructure.SimpleNameValuePair(CoreStrings.stringHolderE.getProductKey(), token));
    ret.add(new DataStructure.SimpleNameValuePair(CoreStrings.stringHolderE.getParamsKey(),
        encryptedParamsStr));
    return ret;

  }

  // When isJSON is set, a "400" reply is raised as an expired-token error.
  private ApiReturn requestApi(String url, String token, byte[] key,
      ArrayList<DataStructure.NameValuePair2> params, boolean isJSON)
      throws HttpClient2.HttpException, JSONException, ApiException {
    // HTTP failures surface as HttpClient2.HttpException, which every public caller turns into a
    // network error message.
    String retStr = HttpClient2.requestString(0, url, null,
        buildSignedParams(token, key, params), 12000, 7000);
    JSONObject retObj = new JSONObject(retStr);
    ApiReturn ret = parseResponse(retObj, key);
    if (isJSON) {
      if (ret.code.equals("400")) {
        throw new ApiException(65540, ret.message);
      }
    }
    return ret;
  }

  /**
   * Missing code or message fields come back as null. A missing payload leaves payload null. A
   * present payload is hex, decoded and decrypted with the request's key, then parsed as a JSON
   * object. A decryption failure is raised as JSONException, so callers report it as a parse
   * failure.
   */
  private ApiReturn parseResponse(JSONObject retObj, byte[] key) throws JSONException {
    ApiReturn ret = new ApiReturn();

    ret.response = retObj;
    ret.code = getJsonString(retObj, CoreStrings.stringHolderF.getCodeKey());

    ret.message = getJsonString(retObj, CoreStrings.stringHolderF.getMessageKey());
    String payload = getJsonString(retObj, CoreStrings.stringHolderF.getPayloadKey());
    if (payload == null) {
      ret.payload = null;
      return ret;
    }
    byte[] decryptedPayload = aesDecrypt(CommonUtils.hexToBytes(payload), key);
    if (decryptedPayload == null) {
      throw new JSONException("Unable to decrypt payload");
    }

    JSONObject payloadObj = new JSONObject(new String(decryptedPayload));

    ret.payload = payloadObj;

    return ret;
  }

  /**
   * Returns null instead of throwing when the key is absent, so parseResponse can treat missing
   * fields as no value.
   */
  private String getJsonString(JSONObject jo, String key) {
    try {
      return jo.getString(key);
    } catch (JSONException e) {
      return null;
    }
  }

  /**
   * Filled by getAccountStatus: lockType is 1 (unlocked), 2 (locked with lock type 1) or null;
   * phone is null when the has-phone flag is 0.
   */
  public static class LockStatus {
    public Integer lockType = null;
    public String phone = null;
  }

  /**
   * The one-argument constructor uses 65536 as the general code; requestApi uses 65540 for the
   * expired-token case, and callers use small codes such as 1.
   */
  public static final class ApiException extends Exception {
    private static final long serialVersionUID = -6597058510413884006L;
    private int code;
    private String message;

    public ApiException(int code, String message) {
      this.code = code;
      this.message = message;
    }

    public ApiException(String message) {
      this(65536, message);
    }

    public int getErrorCode() {
      return this.code;
    }

    public String getErrorMessage() {
      return this.message;
    }

  }

  /**
   * Attached as the extra of sendBindSmsCode's 501 result, read from the decrypted payload.
   */
  public static class SmsSendInfo {
    public String ticket;
    public String mobile;
  }

  public AccountApi(Context context) {
    this.resources = context.getResources();
  }

  private Resources resources;

  /**
   * Sends SMS type app_bindapp for urs. Reply 200 gives a success value. Reply 501 gives error 2
   * with a SmsSendInfo extra. Reply 428 throws code 1, and any other code throws the general code.
   */
  public DataStructure.ResultBuilder<String> sendBindSmsCode(String product, byte[] key,
      String urs) throws ApiException {
    DataStructure.NameValueBuilder pbuilder = new DataStructure.NameValueBuilder();
    pbuilder.addItem(CoreStrings.stringHolderE.getUrsKey(), urs);
    pbuilder.addItem(CoreStrings.stringHolderE.getSmsTypeKey(), "app_bindapp");
    ArrayList<DataStructure.NameValuePair2> params = pbuilder.getItems();
    try {
      ApiReturn ret = requestApi(CoreStrings.stringHolderD.getSendSmsUrl(), product, key, params,
          true);
      if (ret.code.equals("200")) {
        DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<>();
        result.setValue("短信验证码已发送");
        return result;
      } else if (ret.code.equals("428")) {
        throw new ApiException(1, "该账号没有关联手机");
      } else if (ret.code.equals("501")) {
        SmsSendInfo info = new SmsSendInfo();
        info.ticket = ret.payload.getString(CoreStrings.stringHolderF.getTicketKey());
        info.mobile = ret.payload.getString(CoreStrings.stringHolderF.getMobileKey());
        DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<>();
        result.setErrorWithExtra(2, ret.message, info);
        return result;
      }
      throw new ApiException("暂时无法发送短信验证码");
    } catch (JSONException e) {
      Logger.logException(e);
      throw new ApiException("数据解析失败，请稍后再试！");
    } catch (HttpClient2.HttpException e) {
      throw new ApiException(CommonUtils.getNetworkErrorMessage(e));
    }
  }

  /**
   * Reports server refusals as ResultBuilder errors rather than exceptions: 402 gives 1, 422 gives
   * 2, 428 gives 3, and other non-200 codes give the default error.
   */
  public DataStructure.ResultBuilder<String> verifySmsCode(String product, byte[] key,
      String urs, String code) throws ApiException {
    DataStructure.NameValueBuilder pbuilder = new DataStructure.NameValueBuilder();
    pbuilder.addItem(CoreStrings.stringHolderE.getUrsKey(), urs);
    pbuilder.addItem(CoreStrings.stringHolderE.getSmsCodeKey(), code);
    ArrayList<DataStructure.NameValuePair2> params = pbuilder.getItems();
    try {
      ApiReturn ret = requestApi(CoreStrings.stringHolderD.getVerifySmsUrl(), product, key, params,
          true);
      if (ret.code.equals("200")) {
        DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<>();
        result.setValue("短信验证码已经成功验证");
        return result;
      } else if (ret.code.equals("402")) {
        DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<>();
        result.setError(1, "短信验证码错误，请重新确认后输入");
        return result;
      } else if (ret.code.equals("422")) {
        DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<>();
        result.setError(2, "您的账号已由其他渠道锁定，如有疑问，请联系客服。");
        return result;
      } else if (ret.code.equals("428")) {
        DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<>();
        result.setError(3, "账号没有关联的手机号码，无法进行锁定相关操作");
        return result;
      }
      DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<>();
      result.setDefaultError("暂时无法进行锁定相关操作，请稍后再试");
      return result;
    } catch (JSONException e) {
      Logger.logException(e);
      throw new ApiException("数据解析失败，请稍后再试！");
    } catch (HttpClient2.HttpException e) {
      throw new ApiException(CommonUtils.getNetworkErrorMessage(e));
    }
  }

  /**
   * Reads the outer response, not the payload. A lock state of "0" returns 0; otherwise it returns
   * the parsed lock count, so state "1" with count "3" returns 3. Reply 428 throws code 1, and
   * other codes throw the general code.
   */
  public int getLockStatus(String product, byte[] key, String urs) throws ApiException {
    DataStructure.NameValueBuilder pbuilder = new DataStructure.NameValueBuilder();
    pbuilder.addItem(CoreStrings.stringHolderE.getUrsKey(), urs);
    ArrayList<DataStructure.NameValuePair2> params = pbuilder.getItems();
    try {
      ApiReturn ret = requestApi(CoreStrings.stringHolderD.getLockStatusUrl(), product, key, params,
          true);
      if (ret.code.equals("428")) {
        throw new ApiException(1, "该账号没有关联手机，无法进行锁定相关操作");
      } else if (ret.code.equals("200")) {
        if (ret.response.getString(CoreStrings.stringHolderF.getLockStateKey()).equals("0")) {
          return 0;
        }
        return Integer.parseInt(ret.response.getString(CoreStrings.stringHolderF.getLockCountKey()));
      } else {
        throw new ApiException("暂时无法获取当前的锁定状态");
      }
    } catch (JSONException e) {
      Logger.logException(e);
      throw new ApiException("数据解析失败，请稍后再试！");
    } catch (HttpClient2.HttpException e) {
      throw new ApiException(CommonUtils.getNetworkErrorMessage(e));
    } catch (NumberFormatException e) {
      throw new ApiException("数据解析失败，请稍后再试！");
    }
  }

  /**
   * lock is sent as "1" or "0"; operationName is spliced into the error texts.
   */
  public DataStructure.ResultBuilder<Integer> setLockState(String product, byte[] key, String urs,
      boolean lock) throws ApiException {
    DataStructure.NameValueBuilder pbuilder = new DataStructure.NameValueBuilder();
    pbuilder.addItem(CoreStrings.stringHolderE.getUrsKey(), urs);
    pbuilder.addItem(CoreStrings.stringHolderE.getLockKey(), lock ? "1" : "0");
    ArrayList<DataStructure.NameValuePair2> params = pbuilder.getItems();
    String operationName = lock ? "锁定" : "解锁";
    try {
      ApiReturn ret = requestApi(CoreStrings.stringHolderD.getSetLockUrl(), product, key, params,
          true);
      // Reply 403 gives error 2 and reply 428 gives error 1, both returned rather than thrown.
      if (ret.code.equals("403")) {
        DataStructure.ResultBuilder<Integer> result = new DataStructure.ResultBuilder<>();
        result.setError(2, "您需要先验证关联手机");
        return result;
      } else if (ret.code.equals("428")) {
        DataStructure.ResultBuilder<Integer> result = new DataStructure.ResultBuilder<>();
        result.setError(1, "通行证没有关联手机，无法进行" + operationName);
        return result;
      } else if (ret.code.equals("200")) {
        if (ret.response.getString(CoreStrings.stringHolderF.getLockStateKey()).equals("0")) {
          DataStructure.ResultBuilder<Integer> result = new DataStructure.ResultBuilder<>();
          result.setValue(0);
          return result;
        } else {
          int remainingCount = Integer
              .parseInt(ret.response.getString(CoreStrings.stringHolderF.getLockCountKey()));
          DataStructure.ResultBuilder<Integer> result = new DataStructure.ResultBuilder<>();
          result.setValue(remainingCount);
          return result;
        }
      } else {
        // Error 65536 matches ApiException's general code; with lock false the text reads
        // 暂时无法做解锁操作.
        DataStructure.ResultBuilder<Integer> result = new DataStructure.ResultBuilder<>();
        result.setError(65536L, "暂时无法做" + operationName + "操作");
        return result;
      }
    } catch (JSONException e) {
      Logger.logException(e);
      throw new ApiException("数据解析失败，请稍后再试！");
    } catch (HttpClient2.HttpException e) {
      throw new ApiException(CommonUtils.getNetworkErrorMessage(e));
    } catch (NumberFormatException e) {
      throw new ApiException("数据解析失败，请稍后再试！");
    }
  }

  public AccountApi.LockStatus getAccountStatus(String product, byte[] key,
      String urs) throws ApiException {
    DataStructure.NameValueBuilder pbuilder = new DataStructure.NameValueBuilder();
    pbuilder.addItem(CoreStrings.stringHolderE.getUrsKey(), urs);
    ArrayList<DataStructure.NameValuePair2> params = pbuilder.getItems();
    try {
      ApiReturn ret = requestApi(CoreStrings.stringHolderD.getAccountStatusUrl(), product, key,
          params, true);
      // A 422 reply throws code 1. A non-200 code or a missing payload throws before any field is
      // read.
      if (ret.code.equals("400")) {
        throw new ApiException(65540,
            resources.getString(R.string.urs_login_failed_token_expired));
      } else if (ret.code.equals("422")) {
        throw new ApiException(1, "您的账号已由其他渠道锁定，如有疑问，请联系客服。");
      } else if (!ret.code.equals("200") || ret.payload == null) {
        throw new ApiException("无法访问服务器，请检查网络设置！");
      }
      LockStatus status = new AccountApi.LockStatus();
      // Locked 0 gives 1; locked 1 with lock type 1 gives 2; locked 1 with another type gives
      // null. Any other locked value gives null without reading the lock-type field, because &&
      // short-circuits.
      int hasLocked = ret.payload.getInt(CoreStrings.stringHolderF.getLockedKey());
      status.lockType = (hasLocked == 0 ? Integer.valueOf(1)
          : hasLocked == 1
          && ret.payload.getInt(CoreStrings.stringHolderF.getLockTypeKey()) == 1
          ? Integer.valueOf(2) : null);
      // When the flag is 0, the phone field is never read, so the payload need not contain it.
      if (ret.payload.getInt(CoreStrings.stringHolderF.getHasPhoneKey()) == 0) {
        status.phone = null;
      } else {
        status.phone = ret.payload
            .getString(CoreStrings.stringHolderF.getPhoneKey());
      }

      return status;

    } catch (JSONException e) {
      Logger.logException(e);
      throw new ApiException("数据解析失败，请稍后再试！");
    } catch (HttpClient2.HttpException e) {
      throw new ApiException(CommonUtils.getNetworkErrorMessage(e));
    }
  }

  /**
   * Built by parseResponse: response is the whole outer object and payload is the decrypted inner
   * object or null. As an inner class, each instance keeps a reference to its AccountApi.
   */
  public class ApiReturn {
    public String code;
    public String message;
    public JSONObject payload;
    public JSONObject response;

    @Override
    public String toString() {
      return "ApiReturn(" + code + ", " + message + ", " + payload.toString()
          + ")";
    }
  }

}
