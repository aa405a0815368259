/*
 * Serves an offline web package to a WebView from files on local storage, checking each one before
 * it is used. `init` checks the package's `manifest.json` against an RSA signature stored in the
 * `sign` file, then loads the manifest entries into a map keyed by URL, for both the current
 * package and an optional old one. `getResourceResponse` first tries the package's `index.html`
 * while it is still fresh. Otherwise it finds the URL's entry, checks the file's MD5 against the
 * manifest value and returns the bytes through an LRU cache. The current package is always tried
 * before the old one, and each successful serve adds to a hit counter on the H5cWebView's
 * delegate.
 */
package com.netease.epay.sdk.h5c.turbo.offlinepkg;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.collection.LruCache;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FileUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.h5c.ui.H5CWebViewDelegate;
import com.netease.epay.sdk.h5c.view.H5cWebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>description: 离线包的资源适配
 *
 * </p>
 */
public class WebResourceManager {

    /**
     * One hour in milliseconds (1000 × 60 × 60 = 3,600,000). It is the default HTML freshness
     * window, used unless the gray config supplies its own `htmlTimeout`.
     */
    private static final long CACHE_DURATION = 1000 * 60 * 60;
    /**
     * 5 × 1024 × 1024 = 5,242,880. Because `sizeOf` returns the array length, this limits each
     * cache by total bytes, not by entry count.
     */
    private static final int STATIC_FILE_CACHE_SIZE = 1024 * 1024 * 5;

    private static final String CHARSET_UTF_8 = "UTF-8";
    private static final String TAG = "WebResourceManager";

    /**
     * These are the manifest JSON keys: an array under `items`, each object holding `url`, `path`,
     * `mimeType` and `sign`.
     */
    private static final String RESOURCE_LIST = "items";
    private static final String URL = "url";
    private static final String PATH = "path";
    private static final String MIMETYPE = "mimeType";
    private static final String SIGN = "sign";

    // 签名的算法
    private static final String KEY_ALGORITHM = "RSA";
    /**
     * Used with the RSA key factory only in `verifySignWithRsa`, to check the `sign` file against
     * the manifest digest.
     */
    private static final String SIGNATURE_ALGORITHM = "SHA256WithRSA";

    /**
     * A Base64, X.509-encoded public key. It is decoded again on every call to
     * `verifySignWithRsa`.
     */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAq632ugRf6w5scMWKlYxd\n" +
            "j+72kaQ8vidhuKz6J9fjUgHnN59QGkhR5k4BhNdJn/VBAxuSW6tqIqG13dCcoNcQ\n" +
            "B5qynKupBHR3KfbguCLVzR5uqf6ZON5+hQ85eDdM7WPc+F3HvY/WEjq+vw/oo08+\n" +
            "IuDbyFOlRWsYaFj+tCyZ1gRTD7/1slsSulGHNm3jhv7eQgyoHLhQnoxelX3LMUNd\n" +
            "aYlhSgnF3wsflaIhVQE+cxpBKwffpPD240WhANHc0IQ5RHhU0LTIS4uvR2kudhHa\n" +
            "obUS42wPCQ+zI3afZPuXZ37sfd/uAj9etwGWmoIPDb7D8tq67yd2GSn+G0KQumES\n" +
            "NwIDAQAB";

    /**
     * Holds the current package's entries keyed by manifest URL. Entries are only added (by
     * `verifyResources`) and only removed by `clear`, so a second `init` overwrites matching URLs
     * but keeps all others.
     */
    private final Map<String, WebResourceModel> resourceMap = new HashMap<>(16);
    /**
     * Holds file bytes keyed by URL. An entry is put here only after that file's MD5 matches its
     * manifest sign.
     */
    private final LruCache<String, byte[]> resourceCacheMap = new LruCache<String,byte[]>(STATIC_FILE_CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            return value.length;
        }
    };

    /**
     * Holds the old package's entries. They are consulted only when a URL is absent from
     * `resourceMap`.
     */
    private final Map<String, WebResourceModel> resourceOldMap = new HashMap<>(16);
    private final LruCache<String, byte[]> resourceCacheOldMap = new LruCache<String,byte[]>(STATIC_FILE_CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            return value.length;
        }
    };

    private FileUtils fileUtils;

    private static final String MANIFEST_FILE_NAME = "manifest.json";
    private static final String SIGN_FILE_NAME = "sign";

    public WebResourceManager(Context context) {
        fileUtils = new FileUtils(context);
    }

    /**
     * Tries the current package, then the old one. Only a non-null stream counts a hit, and the
     * hit goes to whichever package supplied it.
     */
    private InputStream getInputStream(WebView webView, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        InputStream inputStream = getInputStream(key, resourceMap, resourceCacheMap);
        if (inputStream == null) {
            inputStream = getInputStream(key, resourceOldMap, resourceCacheOldMap);

            if (null!=inputStream)
                incrementOfflineOldSourceHitTimes(webView);
        }else {
            incrementOfflineSourceHitTimes(webView);
        }
        return inputStream;
    }

    /*
    统计老资源 命中离线包 的次数
     */
    private void incrementOfflineOldSourceHitTimes(WebView webView) {
        if (webView instanceof H5cWebView) {
            H5CWebViewDelegate h5CWebViewDelegate = ((H5cWebView) webView).h5CWebViewDelegate;
            if (h5CWebViewDelegate != null) {
                ((H5cWebView) webView).h5CWebViewDelegate.offlineOldSourceHitTimes++;
            }
        }
    }

    /*
    统计离线包 的命中次数
     */
    private void incrementOfflineSourceHitTimes(WebView webView) {
        if (webView instanceof H5cWebView) {
            H5CWebViewDelegate h5CWebViewDelegate = ((H5cWebView) webView).h5CWebViewDelegate;
            if (h5CWebViewDelegate != null) {
                ((H5cWebView) webView).h5CWebViewDelegate.offlineSourceHitTimes++;
            }
        }
    }
    //判断离线包中的html超时了么？
    private boolean isHtmlCacheValid(String key) {

        // The stored value is the millisecond time written by `loadHtml`. If it is missing or
        // empty, the HTML counts as stale.
        String cacheHtmlTimeStr = SharedPreferencesUtil.readString(FrameworkActivityManager.getInstance().currentActivity(),
                fileUtils.getCacheHtmlTimeKey(key), null);
        if (TextUtils.isEmpty(cacheHtmlTimeStr)) {
            return false;
        }

        // A non-numeric stored value throws `NumberFormatException`. `getResourceResponse` catches
        // it and returns null.
        long cacheTime = Long.parseLong(cacheHtmlTimeStr);
        long currentTime = System.currentTimeMillis();

        long htmlTimeout = CACHE_DURATION;
        // The gray config's `htmlTimeout` replaces the one-hour default only when `sCfgData`
        // exists and `isGray` accepts the offline-package config.
        if (BaseData.sCfgData!=null && DemoteCfgData.isGray(BaseData.sCfgData.h5cOfflinePkgConfig))
            htmlTimeout = BaseData.sCfgData.h5cOfflinePkgConfig.htmlTimeout;
        // Example with the default: stored 1,000,000 and now 4,000,000 gives 3,000,000 <
        // 3,600,000, so valid. At now 4,700,000 it is stale.
        return (currentTime - cacheTime) < htmlTimeout;
    }

    /**
     * Any key containing the substring `index.html` qualifies, including one with a query or a
     * path prefix. The file served is the package's single HTML path, not one derived from the
     * key.
     */
    private InputStream loadHtml(String packageKey, String key) {

        //非html，返回空
        if (!key.contains("index.html")) {
            return  null;
        }

        //如果超时了，不使用离线包
        if (!isHtmlCacheValid(packageKey)) {
            return  null;
        }

        String filePath = fileUtils.htmlPkgPath(packageKey);
        if (!(new File(filePath)).exists()) {
            return  null;
        }

        byte[] bytes = fileUtils.getFileBytes(filePath);
        if (bytes == null) {
            return  null;
        }

        // Writing the time again makes the window slide: each successful serve grants another full
        // timeout. Because a missing time fails `isHtmlCacheValid`, this method can only extend a
        // window, never start one.
        SharedPreferencesUtil.writeString(FrameworkActivityManager.getInstance().currentActivity(),
                fileUtils.getCacheHtmlTimeKey(packageKey), String.valueOf(System.currentTimeMillis()));
        return new ByteArrayInputStream(bytes);
    }

    /**
     * Returns null, so the WebView falls back to the network, on an empty key, an unknown URL, a
     * failed check or any exception. The fresh-HTML path always wins over manifest lookup.
     */
    public WebResourceResponse getResourceResponse(WebView webView, String packageKey, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            // html 优先使用离线包中未超时的缓存
            InputStream input = loadHtml(packageKey, key);
            if (null != input) {
                // The MIME type is fixed to `text/html`, and a wildcard
                // `Access-Control-Allow-Origin` header allows cross-origin reads of the local
                // response.
                WebResourceResponse webResponse = new WebResourceResponse("text/html", "UTF-8", input);
                Map<String, String> responseHeaders = new HashMap<>(8);
                responseHeaders.put("Access-Control-Allow-Origin", "*");
                webResponse.setResponseHeaders(responseHeaders);
                return webResponse;
            }

            WebResourceModel model = resourceMap.get(key);
            LruCache<String, byte[]> resourceCache = resourceCacheMap;

            // The cache must stay paired with the map the entry came from, so that
            // `verifyResource` fills the cache `getInputStream` will read.
            if (model == null) {
                model = resourceOldMap.get(key);
                resourceCache = resourceCacheOldMap;
            }
            if (model == null) {
                return null;
            }

            // The file is hashed again on every request, even when its bytes are already cached. A
            // successful check also puts fresh bytes into the cache.
            if(!verifyResource(resourceCache, model.path, model)) {
                return null;
            }

            // `getInputStream` repeats the lookup, current package first, and counts the hit on
            // the WebView.
            input = getInputStream(webView, key);
            if (null != input) {
                WebResourceResponse webResponse = new WebResourceResponse(model.mimeType, "UTF-8", input);
                Map<String, String> responseHeaders = new HashMap<>(8);
                responseHeaders.put("Access-Control-Allow-Origin", "*");
                webResponse.setResponseHeaders(responseHeaders);
                return webResponse;
            }

        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C45");
        }

        return null;
    }

    /**
     * The current package must exist, pass the manifest signature and parse. Otherwise `init`
     * returns false and the old package is not touched. The old package is optional, and its
     * failure never changes the result.
     */
    public boolean init(OfflinePkgInfo offlinePkgInfo) {
        if (fileUtils == null || offlinePkgInfo == null) {
            return false;
        }
        try {
            String realPath = fileUtils.sourcePkgPath(offlinePkgInfo.name);
            File package1 = new File(realPath);
            if (!package1.exists()) {
                return false;
            }

            if (!verifyManifest(realPath)) {
                return false;
            }

            if (!verifyResources(resourceMap, realPath)) {
                return false;
            }

            String oldRealPath = fileUtils.sourcePkgOldPath(offlinePkgInfo.name);
            File oldPackage = new File(oldRealPath);
            if (oldPackage.exists()) {
                if (verifyManifest(oldRealPath)) {
                    // The result is ignored. An old manifest that fails to parse can leave
                    // `resourceOldMap` empty or partly filled, since entries are put one by one.
                    verifyResources(resourceOldMap, oldRealPath);
                }
            }

            return true;
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C51");
            return false;
        }
    }

    /**
     * The signed content is the lower-cased digest string of `manifest.json` as UTF-8 bytes, not
     * the manifest bytes themselves.
     */
    private boolean verifyManifest(String basePath) {
        if (fileUtils == null || TextUtils.isEmpty(basePath)) {
            return false;
        }

        String filePath = new File(basePath, SIGN_FILE_NAME).getAbsolutePath();
        String base64Sign = fileUtils.getFileContent(filePath);
        if (TextUtils.isEmpty(base64Sign)) {
            return false;
        }

        String encodeStr = FileUtil.getMd5(new File(basePath,MANIFEST_FILE_NAME).getAbsolutePath()).toLowerCase();

        return verifySignWithRsa(base64Sign, encodeStr);
    }

    private boolean verifyResource(LruCache<String, byte[]> resourceCache, String path, WebResourceModel webResourceModel) {
        if (webResourceModel == null || TextUtils.isEmpty(path)) {
            return false;
        }

        return verifyResourceByPath(resourceCache, webResourceModel.url, path, webResourceModel.sign);
    }

    /**
     * Only the computed digest is lower-cased, so a manifest sign in upper-case hex never matches.
     * `MessageDigest.isEqual` compares the two in constant time.
     */
    private boolean verifyResourceByPath(LruCache<String, byte[]> resourceCache, String resourceUrl, String path, String sign) {
        if (fileUtils == null || TextUtils.isEmpty(resourceUrl) || TextUtils.isEmpty(path) || TextUtils.isEmpty(sign)) {
            return false;
        }

        //MD5加密结果
        String controlSign = FileUtil.getMd5(path).toLowerCase();
        if (!MessageDigest.isEqual(controlSign.getBytes(StandardCharsets.UTF_8), sign.getBytes(StandardCharsets.UTF_8))) {
            ExceptionUtil.handleException(new Exception(String.format("verify resource sign failed, %s-%s", sign, controlSign)), "EP5C62");
            return false;
        }

        if (null == fileUtils) {
            ExceptionUtil.handleException(new Exception("fileUtils is null，" + resourceUrl), "EP5C64");
            return false;
        }

        byte[] content = fileUtils.getFileBytes(path);
        if (content != null) {
            resourceCache.put(resourceUrl, content);
        }
        return true;
    }

    /**
     * Each URL maps to the last item with that URL. Missing fields become empty strings through
     * `optString`, so such entries are stored but later rejected by `verifyResourceByPath`.
     */
    private boolean verifyResources(Map<String, WebResourceModel> resourceMap, String realPath) {
        if (fileUtils == null || TextUtils.isEmpty(realPath)) {
            return false;
        }

        try {

            String filePath = new File(realPath, MANIFEST_FILE_NAME).getAbsolutePath();
            String contentStr = fileUtils.getFileContent(filePath);

            JSONObject jsonObject = new JSONObject(contentStr);
            if (!jsonObject.has(RESOURCE_LIST)) {
                return false;
            }

            JSONArray jsonArray = jsonObject.optJSONArray(RESOURCE_LIST);
            if (jsonArray == null || jsonArray.length() == 0) {
                return false;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String url = object.optString(URL);
                String path = object.optString(PATH);
                String mimeType = object.optString(MIMETYPE);
                String sign = object.optString(SIGN);
                WebResourceModel webResourceModel = new WebResourceModel(url, path, mimeType, sign);
                // The manifest path is relative to the package directory. It is made absolute here
                // so that later reads do not depend on `realPath`.
                webResourceModel.path = new File(realPath, webResourceModel.path).getAbsolutePath();
                resourceMap.put(webResourceModel.url, webResourceModel);
            }

            return true;
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C43");
        }

        return false;
    }

    /**
     * A cached entry is returned without hashing the file again. On a cache miss, the file is
     * checked and read into the cache, then read back from it.
     */
    private InputStream getInputStream(String key, Map<String, WebResourceModel> resourceMap, LruCache<String, byte[]> resourceCacheMap) {
        if (resourceMap.containsKey(key)) {
            byte[] bytes = resourceCacheMap.get(key);
            if (bytes != null) {
                return new ByteArrayInputStream(bytes);
            }

            WebResourceModel model = resourceMap.get(key);
            if (model != null && verifyResourceByPath(resourceCacheMap, model.url, model.path, model.sign)) {
                byte[] rstBytes = resourceCacheMap.get(key);
                return new ByteArrayInputStream(rstBytes);
            }
        }

        return null;
    }

    /**
     * 验证签名
     *
     * @param sign 签名
     * @param content 内容
     * @return 验证结果
     */
    private boolean verifySignWithRsa(String sign, String content) {
        // Empty input fails without logging. Only a signature mismatch (`EP5C61`) or a crypto or
        // decode exception (`EP5C46`) is reported.
        if (TextUtils.isEmpty(sign) || TextUtils.isEmpty(content)) {
            return false;
        }

        try {
            // 解密由base64编码的公钥
            byte[] keyBytes = Base64.decode(PUBLIC_KEY.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);

            // 构造X509EncodedKeySpec对象
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);

            // RSA 密钥对，非对称加密算法
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);

            //取公钥匙对象
            PublicKey publicKey = keyFactory.generatePublic(keySpec);

            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initVerify(publicKey);
            signature.update(content.getBytes(StandardCharsets.UTF_8));

            // The `sign` file content is Base64-decoded with the same `DEFAULT` flags as the key.
            boolean rst = signature.verify(Base64.decode(sign.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));

            if (!rst) {
                ExceptionUtil.handleException(new Exception("sign verify failed"), "EP5C61");
            }

            return rst;
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C46");
        }

        return false;
    }

    /**
     * After this, `init` returns false and lookups return null, because `fileUtils` is null. A new
     * instance is needed to serve the package again.
     */
    public void clear() {
        fileUtils = null;
        resourceMap.clear();
        resourceOldMap.clear();
        resourceCacheMap.evictAll();
        resourceCacheOldMap.evictAll();
    }
}
