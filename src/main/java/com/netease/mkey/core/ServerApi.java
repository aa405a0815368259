/*
 * Turns the app's server calls into typed results. Most requests build form fields with
 * NameValueBuilder and post them through requestPayload, which reads the reply as a JSON object,
 * requires code 200 and returns its payload. It maps parse and network failures to ApiException
 * code 65536. requestResult wraps that step, parsing the payload into the requested class and
 * folding every error into a ResultBuilder instead of throwing; a few methods call requestPayload
 * directly and let ApiException escape. The text fetches skip all of this: each is a plain GET
 * whose body is returned as is, with HttpException left to the caller.
 */
package com.netease.mkey.core;

import android.content.Context;

import app.download.KeyValuePair;
import app.download.info.TaskInfo;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.netease.mkey.util.HttpClient2;
import com.netease.mkey.widget.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Written from its callers (no copy stands in the tree): the app's own server API. Its addresses and
 * the reply's keys are hidden strings (CoreStrings); each call posts its parameters and reads the
 * reply's code, message and payload, in the form AccountApi reads them.
 */
public class ServerApi {

  // Reply codes the face verification tells apart (the reply's codes follow HTTP's: 200 is success).
  public static final long CODE_NETWORK_TIMEOUT = 408;
  public static final long CODE_RETRY_LATER = 429;
  public static final long CODE_SERVER_BUSY = 503;

  /**
   * Carries the reply's numeric code with its message; the message also goes to super, so
   * getMessage and getErrorMessage give the same text. Codes raised by this class itself are
   * always 65536 (parse or network failure); every other code was read from a reply's code field.
   */
  public static final class ApiException extends Exception {
    private final long code;
    private final String errorMessage;

    public ApiException(long code, String errorMessage) {
      super(errorMessage);
      this.code = code;
      this.errorMessage = errorMessage;
    }

    public long getCode() {
      return code;
    }

    public String getErrorMessage() {
      return errorMessage;
    }
  }

  public static class StatusFlag {
    @Expose @SerializedName("limit") public long limit;
    @Expose @SerializedName("enabled") public boolean enabled;
  }

  /**
   * Payload of submitKycResult.
   */
  public static class AccountInfo {
    @Expose @SerializedName("account_id") public String accountId;
    @Expose @SerializedName("account_name") public String accountName;
  }

  /**
   * Payload of fetchRecords. Both lists start out empty rather than null, so an instance made with
   * new has lists ready to iterate.
   */
  public static class RecordList {
    @Expose @SerializedName("records") public ArrayList<DataStructure.MessageItem> records = new ArrayList<>();
    @Expose @SerializedName("title") public String title;
    @Expose @SerializedName("configs") public ArrayList<DataStructure.StringTriple> configs = new ArrayList<>();
  }

  /**
   * Payload of queryAppStatus; expireAt is a boxed Long so it can hold null, while status is a
   * plain int.
   */
  public static class AppStatus {
    @Expose @SerializedName("status") public int status;
    @Expose @SerializedName("expire_at") public Long expireAt;
  }

  // What the payment SDK's scan-pay is set up with for the account: its platform sign, the sign's
  // expiry, the platform and order ids, and the optional business info.
  public static class BankInfo {
    @Expose @SerializedName("bank_code") public String bankCode;
    @Expose @SerializedName("phone") public String phone;
    @Expose @SerializedName("bank_name") public String bankName;
    @Expose @SerializedName("card_no") public String cardNo;
    @Expose @SerializedName("bank_id") public String bankId;
  }

  // The game assistant's tools for an account and game, and how long the list may be kept.
  public static class AlarmConfig {
    /**
     * Filled from queryAlarmRules' payload; items has no initializer, so unlike RecordList's lists
     * it stays null until set.
     */
    @Expose @SerializedName("items") public ArrayList<DataStructure.UserAccount> items;
    @Expose @SerializedName("interval_ms") public long intervalMs;
  }

  // A page address for the game assistant and the time (seconds) it may be kept.
  public static class ExpiringCode {
    /**
     * Payload of checkAlarmStatus.
     */
    @Expose @SerializedName("code") public String code;
    @Expose @SerializedName("expires_at") public long expiresAt;
  }

  private final Context context;
  /**
   * Boxed so that null can stand for no known offset; replaced by setServerTimeOffset.
   * submitReport and verifyTime take their offset as an argument instead of reading this field.
   */
  private Long serverTimeOffset;

  public ServerApi(Context context, Long serverTimeOffset) {
    this.context = context;
    this.serverTimeOffset = serverTimeOffset;
  }

  /**
   * Starts with no offset (null).
   */
  public ServerApi(Context context) {
    this(context, null);
  }

  public void setServerTimeOffset(Long serverTimeOffset) {
    this.serverTimeOffset = serverTimeOffset;
  }

  /**
   * Sends the builder's items as a POST with the same two limits, 12000 and 7000, that fetchString
   * uses for GET. The body must parse as a JSON object, otherwise JSONException reaches the
   * caller.
   */
  private JSONObject post(String url, DataStructure.NameValueBuilder params)
      throws HttpClient2.HttpException, JSONException {
    return new JSONObject(HttpClient2.requestString(HttpClient2.HTTP_POST, url, null,
        params.getItems(), 12000, 7000));
  }

  // The reply's payload when its code is 200; any other code is raised with the reply's message.
  protected String requestPayload(String url, DataStructure.NameValueBuilder params) throws ApiException {
    try {
      JSONObject ret = post(url, params);
      // getLong throws JSONException when the code key is missing or not numeric, and the catch
      // below turns that into 65536.
      long code = ret.getLong(CoreStrings.StringHolderF.getCodeKey());
      // Any code but 200 is a failure: a reply with code 429 and a message becomes
      // ApiException(429, that message), and a missing message gives the empty string through
      // optString.
      if (code != 200) {
        throw new ApiException(code, ret.optString(CoreStrings.StringHolderF.getMessageKey()));
      }
      // optString falls back to null only when the payload key is absent; a nested object or array
      // comes back as its JSON text, which requestResult then parses.
      return ret.optString(CoreStrings.StringHolderF.getPayloadKey(), null);
    } catch (JSONException e) {
      // Only the parse failure is logged; network failures below are not.
      Logger.logException(e);
      throw new ApiException(65536, "数据解析失败，请稍后再试！");
    } catch (HttpClient2.HttpException e) {
      // The user-facing text comes from CommonUtils.getNetworkErrorMessage for the specific
      // HttpException.
      throw new ApiException(65536, CommonUtils.getNetworkErrorMessage(e));
    }
  }

  /**
   * Never throws: every ApiException becomes setError with its code and message, so callers check
   * the ResultBuilder instead of catching.
   */
  protected <T> DataStructure.ResultBuilder<T> requestResult(String url,
      DataStructure.NameValueBuilder params, Class<T> type) {
    DataStructure.ResultBuilder<T> result = new DataStructure.ResultBuilder<>();
    try {
      String payload = requestPayload(url, params);
      // A String target skips JSON parsing, so plain-text payloads come through unchanged; a null
      // payload casts to null and is set as the value.
      if (type == String.class) {
        return result.setValue(type.cast(payload));
      }
      // Any other type is parsed from JSON. Whenever fromJsonString returns null, the result is
      // the default parse error rather than a null value.
      T value = CommonUtils.fromJsonString(payload, type);
      return value == null ? result.setDefaultError("数据解析失败，请稍后再试！") : result.setValue(value);
    } catch (ApiException e) {
      return result.setError(e.getCode(), e.getErrorMessage());
    }
  }

  /**
   * A plain GET with no parameters. Unlike post, the body is returned as text with no JSON or code
   * check, and HttpException is left to the caller.
   */
  private String fetchString(String url) throws HttpClient2.HttpException {
    return HttpClient2.requestString(HttpClient2.HTTP_GET, url, null, null, 12000, 7000);
  }

  // The gift codes the account has received in the game centre.
  public DataStructure.ResultBuilder<DataStructure.CdkCouponList> fetchConfig(String urs) {
    // Posts to the same address as fetchAppKey (a GET) and requestAccessToken; the three differ
    // only in method and in the fields sent.
    return requestResult(CoreStrings.getUniformUrl(),
        new DataStructure.NameValueBuilder().addItem("urs", urs), DataStructure.CdkCouponList.class);
  }

  public DataStructure.ResultBuilder<StatusFlag> queryUpdateStatus(String session) {
    // Posts the session alone and reads a StatusFlag from the payload.
    return requestResult(CoreStrings.getAlphaUrl(),
        new DataStructure.NameValueBuilder().addItem("session", session), StatusFlag.class);
  }

  public DataStructure.ResultBuilder<AccountInfo> submitKycResult(String session, String secret,
      String otp, String duration) {
    // The secret goes out under the field name sn; all four values are sent as given.
    return requestResult(CoreStrings.getBravoUrl(), new DataStructure.NameValueBuilder()
        .addItem("session", session).addItem("sn", secret).addItem("otp", otp)
        .addItem("duration", duration), AccountInfo.class);
  }

  /**
   * This method and the next two return the GET body as text for the caller to parse, with no code
   * check.
   */
  public String fetchServerPublicKey() throws HttpClient2.HttpException {
    return fetchString(CoreStrings.getCharlieUrl());
  }

  public String fetchConfigCount() throws HttpClient2.HttpException {
    return fetchString(CoreStrings.getDeltaUrl());
  }

  public String fetchKeyConfig() throws HttpClient2.HttpException {
    return fetchString(CoreStrings.getEchoUrl());
  }

  public DataStructure.ResultBuilder<String> submitReport(String session, String secret, String key,
      Long serverTimeOffset, String report) {
    // The offset is joined to an empty string, so a null offset is sent as the text null, while
    // verifyTime sends a null field. The serverTimeOffset parameter shadows the field of the same
    // name.
    return requestResult(CoreStrings.getCacheF(), new DataStructure.NameValueBuilder()
        .addItem("session", session).addItem("sn", secret).addItem("key", key)
        .addItem("time_offset", "" + serverTimeOffset).addItem("report", report), String.class);
  }

  // The privacy-update notice.
  public String fetchServerUrl() throws HttpClient2.HttpException {
    // Like the other text fetches, each of these reads its own CoreStrings address and hands back
    // the body untouched.
    return fetchString(CoreStrings.getCacheH());
  }

  // The game centre's edition switch.
  public String fetchGameCenterConfig() throws HttpClient2.HttpException {
    return fetchString(CoreStrings.getCacheI());
  }

  // The features closed per version and channel.
  public String fetchFeatureConfig() throws HttpClient2.HttpException {
    return fetchString(CoreStrings.getCacheJ());
  }

  // The packages whose ads are closed per version and channel.
  public String fetchChannelId() throws HttpClient2.HttpException {
    return fetchString(CoreStrings.getCacheK());
  }

  // The QR code settings.
  public String fetchServerNonce() throws HttpClient2.HttpException {
    return fetchString(CoreStrings.getCacheK0());
  }

  // The recharge tab's pay ways per point type, the folded ones and the real-name page.
  public String getRechargePayConfig() throws HttpClient2.HttpException {
    return fetchString(CoreStrings.getCacheJ0());
  }

  public DataStructure.ResultBuilder<String> submitFeedback(String session, String type, String content) {
    // Same address as postDeviceInfo, but this request goes through the code check and returns
    // only the payload.
    return requestResult(CoreStrings.getCacheL0(), new DataStructure.NameValueBuilder()
        .addItem("session", session).addItem("type", type).addItem("content", content), String.class);
  }

  // The settings list's update check; its own address is hidden, so it goes to the base.
  public DataStructure.ResultBuilder<UpdateInfo> checkUpdate(String session, String key) {
    // Many requests post to getBasePrefix and differ only in their fields. checkSafety,
    // requestPasswordSmsCode, queryBindTime and requestWithField all send the same session and urs
    // pair and differ only in how the payload is read.
    return requestResult(CoreStrings.getBasePrefix(), new DataStructure.NameValueBuilder()
        .addItem("session", session).addItem("key", key), UpdateInfo.class);
  }

  // The feedback form's post, with the device's network details; its reply as it comes.
  public JSONObject postDeviceInfo(String session, String content, DeviceInfo.DeviceDetails details)
      throws ApiException {
    try {
      // Returns the whole reply object without checking its code, so the caller must read the code
      // and message itself. The details are sent as a single JSON-string field.
      return post(CoreStrings.getCacheL0(), new DataStructure.NameValueBuilder().addItem("session", session)
          .addItem("content", content).addItem("device", CommonUtils.toJsonString(details)));
    } catch (JSONException e) {
      // Unlike requestPayload, this parse failure is not logged.
      throw new ApiException(65536, "数据解析失败，请稍后再试！");
    } catch (HttpClient2.HttpException e) {
      throw new ApiException(65536, CommonUtils.getNetworkErrorMessage(e));
    }
  }

  // The domains the app's web pages may come from.
  public String fetchSignKey() throws HttpClient2.HttpException {
    return fetchString(CoreStrings.getCacheE());
  }

  public RecordList fetchRecords(String session, Long cursor) throws ApiException {
    // A null cursor is handed to addItem as null rather than the text null, unlike submitReport's
    // offset.
    String payload = requestPayload(CoreStrings.getFoxtrotUrl(), new DataStructure.NameValueBuilder()
        .addItem("session", session).addItem("cursor", cursor == null ? null : "" + cursor));
    RecordList records = CommonUtils.fromJsonString(payload, RecordList.class);
    // A null parse is raised as 65536, so a returned RecordList is never null.
    if (records == null) {
      throw new ApiException(65536, "数据解析失败，请稍后再试！");
    }
    return records;
  }

  public AppStatus queryAppStatus(String session) throws ApiException {
    String payload = requestPayload(CoreStrings.getGolfUrl(),
        new DataStructure.NameValueBuilder().addItem("session", session));
    // There is no null check here: whatever fromJsonString returns, null included, goes to the
    // caller, unlike fetchRecords.
    return CommonUtils.fromJsonString(payload, AppStatus.class);
  }

  public DataStructure.ResultBuilder<String> queryProductName(String pid, String apkSign) {
    return requestResult(CoreStrings.getHotelUrl(), new DataStructure.NameValueBuilder()
        .addItem("pid", pid).addItem("apk_sign", apkSign), String.class);
  }

  public DataStructure.ResultBuilder<String> submitTransfer(String session, String urs, String uuid,
      String pid, String sign, String otp, long deviceTime, String apkSign) {
    // deviceTime is sent as its decimal text; for example, 1234 becomes "1234".
    return requestResult(CoreStrings.getIndiaUrl(), new DataStructure.NameValueBuilder()
        .addItem("session", session).addItem("urs", urs).addItem("uuid", uuid).addItem("pid", pid)
        .addItem("sign", sign).addItem("otp", otp).addItem("time", "" + deviceTime)
        .addItem("apk_sign", apkSign), String.class);
  }

  public DataStructure.ResultBuilder<String> getNgPushSwitch(String accountId) {
    // The getter and the setter below use separate addresses; the setter sends its value under the
    // field switch.
    return requestResult(CoreStrings.getPapaUrl(),
        new DataStructure.NameValueBuilder().addItem("account_id", accountId), String.class);
  }

  public DataStructure.ResultBuilder<String> setNgPushSwitch(String accountId, String value) {
    return requestResult(CoreStrings.getQuebecUrl(), new DataStructure.NameValueBuilder()
        .addItem("account_id", accountId).addItem("switch", value), String.class);
  }

  public DataStructure.ResultBuilder<String> setMkeyNgPush(String accountId, String devId, String udid) {
    return requestResult(CoreStrings.getRomeoUrl(), new DataStructure.NameValueBuilder()
        .addItem("account_id", accountId).addItem("dev_id", devId).addItem("udid", udid), String.class);
  }

  // The server's time in seconds, asked for by the device.
  public long requestServerTime(String deviceId) throws ApiException {
    String payload = requestPayload(CoreStrings.getJulietUrl(),
        new DataStructure.NameValueBuilder().addItem("device_id", deviceId));
    try {
      // Long.parseLong also throws NumberFormatException on a null payload, so an absent payload
      // and text such as 12.5 both end as 65536, while "123456" gives 123456.
      return Long.parseLong(payload);
    } catch (NumberFormatException e) {
      throw new ApiException(65536, "数据解析失败，请稍后再试！");
    }
  }

  // The time check of the token's kept offset: the server answers an error code when it no longer
  // fits (65537 and 65541 ask for a new activation).
  public void verifyTime(Long timeOffset) throws ApiException {
    // The payload is ignored. Returning normally means code 200; any other code arrives as
    // ApiException.
    requestPayload(CoreStrings.getBasePrefix(), new DataStructure.NameValueBuilder()
        .addItem("time_offset", timeOffset == null ? null : "" + timeOffset));
  }

  // The user id the server keeps for the token's session.
  public String fetchUserId(String session) throws ApiException {
    // Returns the raw payload, which is null when the reply has no payload key.
    return requestPayload(CoreStrings.getBasePrefix(),
        new DataStructure.NameValueBuilder().addItem("session", session));
  }

  public DataStructure.ResultBuilder<DataStructure.BalanceQueryResult> queryBalance(String deviceId,
      String urs) {
    return requestResult(CoreStrings.getMikeUrl(), new DataStructure.NameValueBuilder()
        .addItem("device_id", deviceId).addItem("urs", urs), DataStructure.BalanceQueryResult.class);
  }

  // The recharge tab's games and their activities.
  public DataStructure.ResultBuilder<DataStructure.ActivityList> fetchPayInfo(String deviceId) {
    return requestResult(CoreStrings.getCacheB0(), new DataStructure.NameValueBuilder()
        .addItem("device_id", deviceId), DataStructure.ActivityList.class);
  }

  public DataStructure.ResultBuilder<String> confirmQrCodeLogin(String session, String urs,
      String qrcode) {
    // Same address as fetchProfile, which also sends account and token and parses an
    // AppPlatformSign.
    return requestResult(CoreStrings.getOscarUrl(), new DataStructure.NameValueBuilder()
        .addItem("session", session).addItem("urs", urs).addItem("qrcode", qrcode), String.class);
  }

  public DataStructure.ResultBuilder<BankInfo> queryCertificate(String session, String urs,
      String account, String token) {
    return requestResult(CoreStrings.getLimaUrl(), new DataStructure.NameValueBuilder()
        .addItem("session", session).addItem("urs", urs).addItem("account", account)
        .addItem("token", token), BankInfo.class);
  }

  // The migration settings (JSON), fetched as text.
  public String fetchAppKey() throws HttpClient2.HttpException {
    // A GET to the same address that fetchConfig and requestAccessToken post to.
    return fetchString(CoreStrings.getUniformUrl());
  }

  // The accounts bound to the token, with their secrets.
  public DataStructure.CredentialStore fetchNotificationConfig(String session) throws ApiException {
    // Same address as reportDevice; this request sends the session, while reportDevice sends
    // device_id and otp.
    String payload = requestPayload(CoreStrings.getXrayUrl(),
        new DataStructure.NameValueBuilder().addItem("session", session));
    DataStructure.CredentialStore store = CommonUtils.fromJsonString(payload, DataStructure.CredentialStore.class);
    // As in fetchRecords, a null parse becomes 65536, so the caller never gets null.
    if (store == null) {
      throw new ApiException(65536, "数据解析失败，请稍后再试！");
    }
    return store;
  }

  // The token's data that the companion app left for this one, by its request id.
  public DataStructure.ResultBuilder<String> getCoexistData(String requestId) {
    return requestResult(CoreStrings.getCachedText12(),
        new DataStructure.NameValueBuilder().addItem("request_id", requestId), String.class);
  }

  // Tells the server that the data was taken (or not).
  public DataStructure.ResultBuilder<String> confirmCoexistData(String appSn, int status) {
    // status is sent as its decimal text.
    return requestResult(CoreStrings.getCachedText48(), new DataStructure.NameValueBuilder()
        .addItem("app_sn", appSn).addItem("status", "" + status), String.class);
  }

  // Leaves the token's data for the companion app; the reply is the id it asks for it by.
  public DataStructure.ResultBuilder<String> uploadCoexistData(String appSn, String data,
      String requestTime) {
    return requestResult(CoreStrings.getCachedText25(), new DataStructure.NameValueBuilder()
        .addItem("app_sn", appSn).addItem("data", data).addItem("request_time", requestTime),
        String.class);
  }

  // Asks for the SMS code that confirms cancelling the token.
  public DataStructure.ResultBuilder<String> reportDevice(String deviceId, String otp) throws ApiException {
    // requestResult catches ApiException, so errors come back inside the result even though the
    // method declares the exception.
    return requestResult(CoreStrings.getXrayUrl(), new DataStructure.NameValueBuilder()
        .addItem("device_id", deviceId).addItem("otp", otp), String.class);
  }

  // Cancels the token with the SMS code.
  public DataStructure.ResultBuilder<String> requestAccessToken(String deviceId, String smsCode) throws ApiException {
    // As in reportDevice, errors land in the result rather than being thrown.
    return requestResult(CoreStrings.getUniformUrl(), new DataStructure.NameValueBuilder()
        .addItem("device_id", deviceId).addItem("sms_code", smsCode), String.class);
  }

  // The payment platform's signature for a recharge order scanned from a QR code.
  public DataStructure.ResultBuilder<DataStructure.AppPlatformSign> fetchProfile(String session,
      String urs, String account, String token, String qrcode) {
    return requestResult(CoreStrings.getOscarUrl(), new DataStructure.NameValueBuilder()
        .addItem("session", session).addItem("urs", urs).addItem("account", account)
        .addItem("token", token).addItem("qrcode", qrcode), DataStructure.AppPlatformSign.class);
  }

  // The token's own requests: an SMS code for the mobile number (the token and id of an earlier
  // request ask for the same code again), activation with the code or by the device alone, and the
  // recovery or renewal of the token an account held, and binding an account to it.
  public DataStructure.ResultBuilder<String> requestActivationVcode(String deviceId, String countryCode,
      String mobile, String verifyToken, Long verifyId) {
    // verifyId is null-checked before toString, so a request can leave verify_id null.
    return requestResult(CoreStrings.getActivationCodeUrl(), new DataStructure.NameValueBuilder()
        .addItem("device_id", deviceId).addItem("country_code", countryCode).addItem("mobile", mobile)
        .addItem("verify_token", verifyToken).addItem("verify_id", verifyId == null ? null : verifyId.toString()), String.class);
  }

  public DataStructure.ResultBuilder<String> activateByVcode(String deviceId, String verifyToken,
      String vcode, String countryCode, String mobile, Long verifyId) {
    // verifyId must be non-null here: toString is called on it directly, unlike in
    // requestActivationVcode.
    return requestResult(CoreStrings.getActivationUrl(), new DataStructure.NameValueBuilder()
        .addItem("device_id", deviceId).addItem("verify_token", verifyToken).addItem("vcode", vcode)
        .addItem("country_code", countryCode).addItem("mobile", mobile).addItem("verify_id", verifyId.toString()), String.class);
  }

  public DataStructure.ResultBuilder<String> activate(String deviceId) {
    // Same address as activateByVcode, but only device_id is sent.
    return requestResult(CoreStrings.getActivationUrl(), new DataStructure.NameValueBuilder()
        .addItem("device_id", deviceId), String.class);
  }

  public DataStructure.ResultBuilder<String> recoverEkey(String deviceId, String nonce, String urs,
      String confirmedUrs, long ekeyId) {
    // ekeyId is sent as decimal text through String.valueOf.
    return requestResult(CoreStrings.getRecoverUrl(), new DataStructure.NameValueBuilder()
        .addItem("device_id", deviceId).addItem("nonce", nonce).addItem("urs", urs)
        .addItem("confirmed_urs", confirmedUrs).addItem("ekey_id", String.valueOf(ekeyId)), String.class);
  }

  public DataStructure.ResultBuilder<String> renewEkey(String deviceId, String nonce, String urs, long ekeyId) {
    return requestResult(CoreStrings.getRenewUrl(), new DataStructure.NameValueBuilder()
        .addItem("device_id", deviceId).addItem("nonce", nonce).addItem("urs", urs)
        .addItem("ekey_id", String.valueOf(ekeyId)), String.class);
  }

  public DataStructure.ResultBuilder<String> bindUrs(String deviceId, String urs, String password, boolean enableOtp) {
    // enableOtp is sent as the text true or false.
    return requestResult(CoreStrings.getBindUrl(), new DataStructure.NameValueBuilder()
        .addItem("device_id", deviceId).addItem("urs", urs).addItem("password", password)
        .addItem("enable_otp", String.valueOf(enableOtp)), String.class);
  }

  // The proof a bind asks for besides the password: the SMS code sent to the account's mobile, and
  // the serial and dynamic password of the token the account is bound to; the session is the bind's.
  public DataStructure.ResultBuilder<String> requestBindVcode(String deviceId, String urs, String session) {
    return requestResult(CoreStrings.getBindCodeUrl(), new DataStructure.NameValueBuilder()
        .addItem("device_id", deviceId).addItem("urs", urs).addItem("session", session), String.class);
  }

  public DataStructure.ResultBuilder<String> bindUrs(String deviceId, String urs, String session, String vcode,
      String ekeySn, String ekeyOtp) {
    // Same address as the password overload; this one sends session, vcode and the token's sn and
    // otp instead of a password.
    return requestResult(CoreStrings.getBindUrl(), new DataStructure.NameValueBuilder()
        .addItem("device_id", deviceId).addItem("urs", urs).addItem("session", session).addItem("vcode", vcode)
        .addItem("ekey_sn", ekeySn).addItem("ekey_otp", ekeyOtp), String.class);
  }

  // The account management's requests: unbind an account, turn its dynamic passwords off, and the
  // time it was bound (milliseconds since the epoch).
  public DataStructure.ResultBuilder<String> unbindUrs(String deviceId, String urs) {
    return requestResult(CoreStrings.getUnbindUrl(), new DataStructure.NameValueBuilder()
        .addItem("device_id", deviceId).addItem("urs", urs), String.class);
  }

  public DataStructure.ResultBuilder<String> disableOtp(String deviceId, String urs, String password) {
    return requestResult(CoreStrings.getBasePrefix(), new DataStructure.NameValueBuilder()
        .addItem("device_id", deviceId).addItem("urs", urs).addItem("password", password), String.class);
  }

  public DataStructure.ResultBuilder<Long> queryBindTime(String session, String urs) {
    // Long is not String, so the payload goes through fromJsonString; a payload of 1234 parses to
    // 1234L.
    return requestResult(CoreStrings.getBasePrefix(), new DataStructure.NameValueBuilder()
        .addItem("session", session).addItem("urs", urs), Long.class);
  }

  public DataStructure.ResultBuilder<AlarmConfig> queryAlarmRules(String deviceId, String urs, String productId) {
    // productId is sent under the field name product.
    return requestResult(CoreStrings.getBasePrefix(), new DataStructure.NameValueBuilder()
        .addItem("device_id", deviceId).addItem("urs", urs).addItem("product", productId), AlarmConfig.class);
  }

  // Takes the account's game role off line (the role and server ids come from a login, or none).
  public DataStructure.ResultBuilder<String> submitOrderCheck(String productId, String deviceId, String urs,
      String roleId, String serverId) throws ApiException {
    // roleId and serverId are passed to addItem as given, null included.
    return requestResult(CoreStrings.getBasePrefix(), new DataStructure.NameValueBuilder()
        .addItem("product", productId).addItem("device_id", deviceId).addItem("urs", urs)
        .addItem("role_id", roleId).addItem("server_id", serverId), String.class);
  }

  // The game assistant tool's page for the account, role and server.
  public DataStructure.ResultBuilder<ExpiringCode> checkAlarmStatus(String deviceId, String server, String secret,
      String toolId, String roleId, String serverId) throws ApiException {
    return requestResult(CoreStrings.getBasePrefix(), new DataStructure.NameValueBuilder()
        .addItem("device_id", deviceId).addItem("server", server).addItem("secret", secret)
        .addItem("tool_id", toolId).addItem("role_id", roleId).addItem("server_id", serverId), ExpiringCode.class);
  }

  // The Safety tab's requests: the mobile number the account is linked to, and the payment
  // platform's signature that opens the account's wallet.
  public DataStructure.ResultBuilder<String> requestWithField(String session, String urs) throws ApiException {
    // Bypasses requestResult, so ApiException propagates to the caller rather than landing in the
    // result, and the payload is set as is, null included.
    return new DataStructure.ResultBuilder<String>().setValue(requestPayload(CoreStrings.getBasePrefix(),
        new DataStructure.NameValueBuilder().addItem("session", session).addItem("urs", urs)));
  }

  public DataStructure.ResultBuilder<DataStructure.AppPlatformSign> fetchEpayConfig(String session,
      String urs, String account, String token) {
    return requestResult(CoreStrings.getBasePrefix(), new DataStructure.NameValueBuilder()
        .addItem("session", session).addItem("urs", urs).addItem("account", account)
        .addItem("token", token), DataStructure.AppPlatformSign.class);
  }

  // The safety check of an account, and the SMS code and request that change its password.
  public DataStructure.ResultBuilder<DataStructure.SafetyCheckResult> checkSafety(String session, String urs) {
    return requestResult(CoreStrings.getBasePrefix(), new DataStructure.NameValueBuilder()
        .addItem("session", session).addItem("urs", urs), DataStructure.SafetyCheckResult.class);
  }

  public DataStructure.ResultBuilder<String> requestPasswordSmsCode(String session, String urs) {
    return requestResult(CoreStrings.getBasePrefix(), new DataStructure.NameValueBuilder()
        .addItem("session", session).addItem("urs", urs), String.class);
  }

  public DataStructure.ResultBuilder<String> changePassword(String session, String urs, String smsCode,
      String password) {
    return requestResult(CoreStrings.getBasePrefix(), new DataStructure.NameValueBuilder()
        .addItem("session", session).addItem("urs", urs).addItem("sms_code", smsCode)
        .addItem("password", password), String.class);
  }

  // The token's change of mobile number: its state (the new number and when it takes effect), its
  // cancellation, the new number's SMS code and the change itself.
  public DataStructure.ResultBuilder<String> queryMobileChange(String ekeyId) {
    // queryMobileChange and cancelMobileChange post exactly the same single field to the same
    // address.
    return requestResult(CoreStrings.getBasePrefix(), new DataStructure.NameValueBuilder()
        .addItem("ekey_id", ekeyId), String.class);
  }

  public DataStructure.ResultBuilder<String> cancelMobileChange(String ekeyId) {
    return requestResult(CoreStrings.getBasePrefix(), new DataStructure.NameValueBuilder()
        .addItem("ekey_id", ekeyId), String.class);
  }

  public DataStructure.ResultBuilder<String> requestMobileChangeVcode(String deviceId, String mobile) {
    return requestResult(CoreStrings.getBasePrefix(), new DataStructure.NameValueBuilder()
        .addItem("device_id", deviceId).addItem("mobile", mobile), String.class);
  }

  public DataStructure.ResultBuilder<String> changeMobile(String deviceId, String mobile, String vcode) {
    // Same address as requestMobileChangeVcode, with the vcode added.
    return requestResult(CoreStrings.getBasePrefix(), new DataStructure.NameValueBuilder()
        .addItem("device_id", deviceId).addItem("mobile", mobile).addItem("vcode", vcode), String.class);
  }

  // Starts a face detection: the detection's token, the colours to flash and the actions to ask for.
  public DataStructure.ResultBuilder<DataStructure.BioDetectInitResult> initBioDetect(String userId,
      String sessionId, String payBizType, String bizType, String platform) {
    // First a normal parse into BioDetectInitResult; getCompat then turns it into the form that is
    // returned.
    DataStructure.ResultBuilder<DataStructure.BioDetectInitResult> result = requestResult(
        CoreStrings.getBioDetectInitUrl(), new DataStructure.NameValueBuilder()
        .addItem("user_id", userId).addItem("session_id", sessionId).addItem("pay_biz_type", payBizType)
        .addItem("biz_type", bizType).addItem("platform", platform), DataStructure.BioDetectInitResult.class);
    // Only a successful parse is converted; an error result passes through untouched.
    if (result.hasValue) {
      DataStructure.BioDetectInitResult value = result.value.getCompat();
      // A null from getCompat is reported as the parse error, so a value that is set is never
      // null.
      return value == null ? result.setDefaultError("数据解析失败，请稍后再试！") : result.setValue(value);
    }
    return result;
  }

  // One upload token for each file (its path and content type), in the order given.
  public DataStructure.ResultBuilder<List<TaskInfo>> fetchUploadTokens(String appId, String appKey,
      List<KeyValuePair> files, String platformId) {
    // files must be non-null: the loop runs before the try, so a null list throws out of the
    // method.
    DataStructure.ResultBuilder<List<TaskInfo>> result = new DataStructure.ResultBuilder<>();
    JSONArray types = new JSONArray();
    // Collects each file's value in list order, so an empty list sends [].
    for (KeyValuePair file : files) {
      types.put(file.getValue());
    }
    try {
      String payload = requestPayload(CoreStrings.getUploadTokenUrl(), new DataStructure.NameValueBuilder()
          .addItem("app_id", appId).addItem("app_key", appKey).addItem("types", types.toString())
          .addItem("platform_id", platformId));
      // The anonymous TypeToken subclass keeps the List<TaskInfo> element type for Gson; a null
      // payload skips parsing and becomes the parse error.
      List<TaskInfo> tokens = payload == null ? null
          : new Gson().<List<TaskInfo>>fromJson(payload, new TypeToken<List<TaskInfo>>() {}.getType());
      return tokens == null ? result.setDefaultError("数据解析失败，请稍后再试！") : result.setValue(tokens);
    } catch (ApiException e) {
      return result.setError(e.getCode(), e.getErrorMessage());
    } catch (RuntimeException e) {
      return result.setDefaultError("数据解析失败，请稍后再试！");
    }
  }

  // Submits the detection's uploaded files (the zip's and the video's file ids).
  public DataStructure.ResultBuilder<String> submitPayment(String bioToken, String zipFileId,
      String payBioType, String userId, String orderId) {
    // Posts the detection token and the file ids; the payload comes back as text.
    return requestResult(CoreStrings.getBioDetectSubmitUrl(), new DataStructure.NameValueBuilder()
        .addItem("bio_token", bioToken).addItem("zip_file_id", zipFileId).addItem("pay_bio_type", payBioType)
        .addItem("user_id", userId).addItem("order_id", orderId), String.class);
  }
}
