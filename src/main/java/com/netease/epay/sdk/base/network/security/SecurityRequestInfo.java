/*
 * Turns a plain SDK form request into its encrypted form. securityRequest reads the form body into
 * a parameter map, base64-decodes the msg value and gzips the JSON of all parameters. It encrypts
 * that with the per-request symmetric key, encrypts the key asymmetrically and signs the base64
 * data. The results go into a new form body sent with the security header. It returns null when
 * the request has no body or no parameters, which tells the interceptor to send the original
 * request.
 */
package com.netease.epay.sdk.base.network.security;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.netease.epay.sdk.base.network.Base64DataConverter;
import com.netease.epay.sdk.security.channel.SecurityChannel;

import androidx.core.util.Pair;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.GzipSink;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.Deflater;

public class SecurityRequestInfo {
    public String data; // 业务数据（压缩 + 加密 + base64）
    public String nonce;
    public long timestamp; // 相当于请求的时间戳
    public String sessionId;
    public String key; // 对称密钥(非对称加密 + base64)
    public String signature; // data的签名(base64)

    public static Pair<Request, String> securityRequest(Request originReq, String sessionId, String nonce, long t, byte[] key) throws IOException {
        // 请求拦截器对请求进行加密处理（业务数据、签名），并增加加密标识
        Buffer buffer = new Buffer();
        RequestBody requestBody = originReq.body();
        if (requestBody == null) {
            return null;
        }
        requestBody.writeTo(buffer);
        // Base64DataConverter splits the form text into name-value pairs; a null or empty map
        // makes the caller fall back to the plain request.
        Map<String, String> reqParameter = Base64DataConverter.getParameter(buffer.readUtf8());
        if (reqParameter == null || reqParameter.isEmpty()) {
            return null;
        }
        JsonObject reqJson = new JsonObject();
        for (Map.Entry<String, String> entry : reqParameter.entrySet()) {
            reqJson.addProperty(entry.getKey(), entry.getValue());
        }
        // msg为base64编码，先base64decode为原文，加密后再base64encode
        byte[] msgOrig = SecurityInterceptor.decodeBase64(reqJson.get("msg").getAsString());
        reqJson.addProperty("msg", new String(msgOrig, StandardCharsets.UTF_8));
        byte[] zipData = compress(reqJson.toString().getBytes(StandardCharsets.UTF_8));
        SecurityRequestInfo e = new SecurityRequestInfo();
        byte[] encryptData = SecurityChannel.encrypt(zipData, sessionId, t, nonce, key);
        // 密钥
        byte[] symKey = SecurityChannel.asymmetricEncrypt(key);
        String data = SecurityInterceptor.encodeBase64(encryptData);
        String k = SecurityInterceptor.encodeBase64(symKey);
        e.setData(data);
        e.setNonce(nonce);
        e.sessionId = sessionId;
        e.timestamp = t;
        e.key = k;
        // The signature covers the base64 text of the encrypted data plus sessionId, timestamp,
        // nonce and the encoded key, the same values sent as form fields.
        byte[] sig = SecurityChannel.reqSig(e.getData().getBytes(), sessionId, t, nonce, k);
        e.setSignature(SecurityInterceptor.encodeBase64(sig));
        Request.Builder builder = originReq.newBuilder();
        builder.header(SecurityInterceptor.SECURITY_HEADER_KEY, SecurityInterceptor.SECURITY_HEADER_VAL);
        FormBody.Builder reqBodyBuilder = new FormBody.Builder();
        reqBodyBuilder.add("d", e.getData());
        reqBodyBuilder.add("t", Long.toString(e.timestamp));
        reqBodyBuilder.add("n", e.getNonce());
        reqBodyBuilder.add("k", e.getKey());
        reqBodyBuilder.add("s", e.getSignature());
        // sid is omitted for a null or empty session id, while the encryption and signature still
        // receive the value passed in.
        if (!TextUtils.isEmpty(sessionId)) {
            reqBodyBuilder.add("sid", sessionId);
        }
        FormBody reqBody = reqBodyBuilder.build();
        // The body is replaced, so Content-Length is reset to the new form body's length; the
        // original HTTP method is kept.
        builder.header(SecurityInterceptor.HEADER_CONTENT_LENGTH, Long.toString(reqBody.contentLength()));
        builder.method(originReq.method(), reqBody);
        Request newReq = builder.build();
        // The second element is a summary for diagnostics that leaves out the key.
        String orig = e.toString();
        return new Pair<>(newReq, orig);
    }

    protected SecurityRequestInfo() {
    }

    public String getData() {
        return TextUtils.isEmpty(data) ? "" : data;
    }

    public String getKey() {
        return key;
    }

    public String getNonce() {
        return TextUtils.isEmpty(nonce) ? "" : nonce;
    }

    public String getSignature() {
        return TextUtils.isEmpty(signature) ? "" : signature;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public String toString() {
        return "SRI{" +
                "d='" + data + '\'' +
                ", t=" + timestamp +
                ", n='" + nonce + '\'' +
                ", sid='" + sessionId + '\'' +
                ", s='" + signature + '\'' +
                '}';
    }

    /**
     * Writes all bytes through a gzip sink at the highest compression level; closing the sink
     * flushes the gzip trailer into the buffer before it is read.
     */
    static byte[] compress(byte[] raw) throws IOException {
        Buffer buffer = new Buffer();
        GzipSink sink = new GzipSink(buffer);
        sink.deflater().setLevel(Deflater.BEST_COMPRESSION);
        Buffer dataBuffer = new Buffer();
        dataBuffer.write(raw);
        sink.write(dataBuffer, raw.length);
        sink.close();
        byte[] zipData = buffer.readByteArray();
        sink.close();
        return zipData;
    }

}
