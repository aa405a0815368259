/*
 * Loads a table of error-code mappings from the error_code.json asset on a background thread and
 * answers lookups of a code's mapped code and level. startLoadFromDisk keeps the application
 * context and queues loadFromDisk, which reads the asset, fills mMap through readFromJson, then
 * sets mLoaded and wakes all waiters. Both getters hold mLock and block in awaitLoadedLocked until
 * mLoaded is set. For that reason, startLoadFromDisk must have been called with a non-null context
 * before any lookup, or the lookup waits indefinitely.
 */
package com.netease.epay.sdk.base.error;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;

import okio.Buffer;
import okio.BufferedSource;
import okio.Okio;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MappingErrorManager {

    private static final String PATH = "error_code.json";
    private static final String TAG = "MappingErrorManager";

    private final Object mLock = new Object();
    private boolean mLoaded = false;
    private Context mContext;
    private Map<String, ErrorCodeConfig> mMap;
    private static MappingErrorManager INSTANCE;

    private MappingErrorManager() {

    }


    /**
     * Must run while holding mLock, because Object.wait requires the monitor. The loop checks
     * mLoaded again after each wake-up, so a spurious wake-up just resumes waiting.
     */
    private void awaitLoadedLocked() {
        boolean interrupted = false;
        while (!mLoaded) {
            try {
                mLock.wait();
            } catch (InterruptedException e) {
                ExceptionUtil.handleException(e, "EP01E9");
                // Remembers the interrupt so the flag is set again once waiting has ended, and
                // keeps waiting while mLoaded is false.
                interrupted = true;
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP0113");
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Synchronized on the class, so concurrent first calls create only one instance.
     */
    public static synchronized MappingErrorManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MappingErrorManager();
        }
        return INSTANCE;
    }

    /**
     * Runs its work once: later calls see mLoaded under the lock and return. A missing or
     * unreadable asset is only reported and leaves mMap null, but mLoaded is still set and waiters
     * are woken, so lookups then fall back instead of blocking.
     */
    private void loadFromDisk() {
        synchronized (mLock) {
            if (mLoaded) {
                return;
            }
            AssetManager assetManager = mContext.getAssets();
            BufferedSource bufferedSource = null;
            Buffer buffer = new Buffer();
            try {
                bufferedSource = Okio.buffer(Okio.source(assetManager.open(PATH)));
                bufferedSource.readAll(buffer);
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP0110");
            } finally {
                if (bufferedSource != null) {
                    try {
                        bufferedSource.close();
                    } catch (IOException e) {
                        ExceptionUtil.handleException(e, "EP01E8");
                    }
                }
            }
            if (buffer.size() > 0) {
                readFromJson(new String(buffer.readByteString().toByteArray(), StandardCharsets.UTF_8));
            }
            mLoaded = true;
            mLock.notifyAll();
        }
    }

    /**
     * Expects an object whose errorCodes array holds entries with code, mappingCode and level. A
     * missing field becomes an empty string, a repeated code keeps its last entry, and a parse
     * error partway through keeps the entries added before it.
     */
    private void readFromJson(String string) {
        if (TextUtils.isEmpty(string)) {
            return;
        }
        if (mMap == null) {
            mMap = new HashMap<>(100);
        }
        try {
            JSONObject obj = new JSONObject(string);
            JSONArray array = obj.getJSONArray("errorCodes");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                ErrorCodeConfig errorCodeConfig = new ErrorCodeConfig();
                errorCodeConfig.code = object.optString("code");
                errorCodeConfig.mappingCode = object.optString("mappingCode");
                errorCodeConfig.level = object.optString("level");
                mMap.put(errorCodeConfig.code, errorCodeConfig);
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0112_P");
        }
    }

    /**
     * Falls back to the input code when nothing was loaded, the code is unknown or its mappingCode
     * is empty. For example, an entry with code FC0002 and mappingCode FC9002 turns FC0002 into
     * FC9002, while an unlisted FC0003 comes back unchanged.
     */
    public String getMappingCode(String errorCode) {
        synchronized (mLock) {
            awaitLoadedLocked();
            if (mMap == null || mMap.isEmpty()) {
                LogUtil.d(TAG, "Mapping error is empty");
                return errorCode;
            }
            ErrorCodeConfig codeConfig = mMap.get(errorCode);
            if (codeConfig == null || TextUtils.isEmpty(codeConfig.mappingCode)) {
                return errorCode;
            }
            return codeConfig.mappingCode;
        }
    }

    /**
     * Uses the same lookup as getMappingCode, but returns null instead of the input when there is
     * no usable level.
     */
    public String getMappingLevel(String errorCode) {
        synchronized (mLock) {
            awaitLoadedLocked();
            if (mMap == null || mMap.isEmpty()) {
                return null;
            }
            ErrorCodeConfig codeConfig = mMap.get(errorCode);
            if (codeConfig == null || TextUtils.isEmpty(codeConfig.level)) {
                return null;
            }
            return codeConfig.level;
        }
    }

    /**
     * Calls made before loading ends each queue a task, and the locked check in loadFromDisk makes
     * the extra tasks return. A null context returns without queuing anything, leaving mLoaded
     * false.
     */
    public void startLoadFromDisk(Context context) {
        if (mLoaded) {
            return;
        }
        if (context == null) {
            return;
        }
        // Keeps the application context rather than the caller's, for use by the background load.
        mContext = context.getApplicationContext();
        BackgroundDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadFromDisk();
            }
        });
    }


}
