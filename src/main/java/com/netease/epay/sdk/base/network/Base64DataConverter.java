/*
 * Encodes outgoing JSON parameters into a signed form body and decodes signed responses. For
 * requests, the JSON text is Base64-encoded and MD5-signed with a secret derived from its
 * sessionId, then sent as "sign=...&msg=...". For responses, msg and sign are read from the body
 * JSON and msg is Base64-decoded to JSON. The signature is checked against a chosen secret, and on
 * mismatch or decode failure an error JSON is returned instead of the data. getParameter
 * separately splits a query string into a map.
 */
package com.netease.epay.sdk.base.network;

import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.crypto.Base64Wrapper;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.SdkBase64;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Base64DataConverter {
    private static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");

    /**
     * 拼接表单数据: sign=md5&msg=URL编码后的data
     */
    private static String buildSignedForm(String url, String data, String md5) {
        StringBuffer result = new StringBuffer();
        result.append("sign=");
        result.append(md5);
        result.append("&msg=");
        try {
            // msg is Base64 text, so URL encoding escapes its '+', '/' and '=' characters; for
            // example "ab+/=" becomes "ab%2B%2F%3D".
            result.append(URLEncoder.encode(data, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            ExceptionUtil.handleException(e, "EP0144_P");
            result.append("UnsupportedEncodingException");
        }
        return result.toString();
    }

    /**
     * 解析响应: 取出msg并base64解码, 校验sign; 解码或校验失败时返回带错误码的json
     */
    public static String convert(String url, Response response) throws IOException {
        // The body is read fully into memory once. It is treated as UTF-8 JSON carrying "msg" and
        // "sign".
        String resultStr = new String(response.body().bytes(), "utf-8");
        String msg = null;
        String sign = "";
        //json解析
        try {
            // If the body is not JSON, msg stays null and the check below throws.
            JSONObject jsonObject = new JSONObject(resultStr);
            msg = jsonObject.optString("msg");
            sign = jsonObject.optString("sign");
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP0140_P");
            LogUtil.e("error network response:" + resultStr);
        }
        // A missing or empty msg is reported and thrown as an IOException whose message holds
        // FC0004, the url and the raw body.
        if (msg == null || msg.length() == 0) {
            Map<String, String> extra = new HashMap<>(4);
            extra.put("rawResult", resultStr);
            ExceptionUtil.uploadSentry("EP0141_P", url, extra);
            throw new IOException("FC0004" + ":" + url + ":" + resultStr);
        }

        String dataStr;

        try {
            byte[] bytes = Base64Wrapper.decode(msg);
            dataStr = new String(bytes, "utf-8");
            JSONObject jsonObject = new JSONObject(dataStr);
            String flexibleSecret = BaseConstants.SECRET_CODE;
            // Secret choice: a request tagged with an EpayNetRequest that has reqParams uses that
            // request's sessionId. Other URLs, except device_regist.htm, use the sessionId inside
            // the decoded response. Device registration keeps SECRET_CODE.
            if (response.request() != null && response.request().tag() != null && response.request().tag() instanceof EpayNetRequest && ((EpayNetRequest) response.request().tag()).reqParams != null) {
                //日常请求使用请求参数中的sessionId
                flexibleSecret = DigestUtil.getFlexibleSecret(((EpayNetRequest) response.request().tag()).reqParams.optString("sessionId"));
            } else if (url != null && !url.contains("device_regist.htm")) {
                //其余请求(设备注册除外)根据响应中的sessionId转换secret
                flexibleSecret = DigestUtil.getFlexibleSecret(jsonObject.optString("sessionId"));
            }
            // The signature is checked only when operationResp is "000000"; any other code is
            // returned without checking. On mismatch the data is replaced by an FC0006 error JSON.
            if ("000000".equals(jsonObject.optString("operationResp"))) {
                if (!sign.equals(DigestUtil.getMd5WithSecret(msg, flexibleSecret))) {
                    dataStr = String.format("{\"operationResp\":\"%s\",\"detailMsg\":\"%s\"}", "FC0006", "服务端返回签名错误");
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0143_P");
            // Any failure while decoding, parsing or signing yields an FC0004 error JSON instead
            // of an exception, so callers still receive a JSON string.
            dataStr = String.format("{\"operationResp\":\"%s\",\"detailMsg\":\"%s\"}", "FC0004", "服务器返回数据有误");
        }

        if (response.request().tag() != null) {
            LogUtil.dMax("==================Response==================", "url:" + response.request().tag() + "\n body:" + dataStr + "\n" + response.message());
        }

        return dataStr;
    }

    public static RequestBody convertRequest(String url, JSONObject params) throws Exception {
        // Same secret rule as responses: an empty sessionId uses SECRET_CODE, otherwise a secret
        // derived from the sessionId.
        String base64Data = SdkBase64.encode(params.toString().getBytes("utf-8"));
        String sessionId = params.optString("sessionId");
        String secret;
        if (TextUtils.isEmpty(sessionId)) {
            secret = BaseConstants.SECRET_CODE;
        } else {
            secret = DigestUtil.getFlexibleSecret(sessionId);
        }

        // The MD5 covers the Base64 text itself, before URL encoding in buildSignedForm.
        String md5 = DigestUtil.getMd5WithSecret(base64Data, secret);
        return RequestBody.create(formMediaType, buildSignedForm(url, base64Data, md5).getBytes("utf-8"));
    }

    /**
     * Returns null for empty input. The whole string is decoded before splitting, so an encoded
     * '&' or '=' inside a value also acts as a separator. Each pair splits at its first '=', so
     * "a=1&b=x=y" gives a→"1" and b→"x=y". A pair without '=' throws inside the loop; the
     * exception is caught and the map holds only the pairs before it.
     */
    public static Map<String, String> getParameter(String urlParameter) {
        if (TextUtils.isEmpty(urlParameter))
            return null;
        Map<String, String> resultMap = new HashMap<>();
        try {
            urlParameter = URLDecoder.decode(urlParameter, "utf-8");
            String[] temp = urlParameter.split("&");
            for (int i = 0; i < temp.length; i++) {
                resultMap.put(temp[i].substring(0, temp[i].indexOf("=")), temp[i].substring(temp[i].indexOf("=") + 1,
                        temp[i].length()));
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0145_P");
        }
        return resultMap;
    }
}
