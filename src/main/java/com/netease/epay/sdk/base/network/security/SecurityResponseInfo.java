/*
 * Holds the server's encrypted response envelope, mapped by Gson from the keys t, n, d, c and s.
 * isOk recomputes the response signature from the data, server nonce and code with the request's
 * sessionId and nonce. It accepts only a matching signature together with code 000000.
 * toOriginString then base64-decodes, decrypts with the request's symmetric key, gunzips and
 * re-encodes msg as base64, restoring the body shape callers expect from the plain channel.
 */
package com.netease.epay.sdk.base.network.security;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.security.channel.SecurityChannel;

import okio.Buffer;
import okio.GzipSource;
import okio.Okio;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class SecurityResponseInfo {

    @SerializedName("t")
    public long timestamp;

    @SerializedName("n")
    private String nonce;

    @SerializedName("d")
    private String data;

    @SerializedName("c")
    private String code;

    @SerializedName("s")
    private String signature;

    private String decompress(byte[] zipData) throws IOException {
        Buffer buffer = new Buffer();
        buffer.write(zipData);
        GzipSource source = new GzipSource(buffer);
        String ret = Okio.buffer(source).readUtf8();
        source.close();
        return ret;
    }

    public String getCode() {
        return code;
    }

    public boolean isOk(String sid, String n) {
        if (TextUtils.isEmpty(signature)) {
            return false;
        }
        // Missing data is signed as an empty string; both the server nonce and the request's nonce
        // n go into the check.
        byte[] sign = SecurityChannel.respSig((TextUtils.isEmpty(data) ? "" : data).getBytes(), sid, timestamp, nonce, code, n);
        String curSign = SecurityInterceptor.encodeBase64(sign);
        return signature.equals(curSign) && "000000".equals(code);
    }

    public String toOriginString(String sid, String n, byte[] symKey) throws IOException {
        // base64解码后解密
        byte[] zipData = SecurityChannel.decrypt(SecurityInterceptor.decodeBase64(data), sid, timestamp, nonce, n, symKey);
        // 数据解压
        String data = decompress(zipData);
        // 在此加上msg的base64编码
        JsonObject jsonObj = SdkGson.parse(data);
        if (jsonObj == null) {
            throw new SecurityChannelException("FC0011", "Parse response unzip data failed(NOT JSON)!");
        }
        // The decrypted JSON must contain msg; it is re-encoded because the request side decoded
        // it before encryption.
        String msg = jsonObj.get("msg").getAsString();
        jsonObj.addProperty("msg", SecurityInterceptor.encodeBase64(msg.getBytes(StandardCharsets.UTF_8)));
        return jsonObj.toString();
    }
}
