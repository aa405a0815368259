/*
 * Sends a non-empty debug text to the server on an IO thread, using credentials from the local
 * database. The report goes out only when the database, secret seed, its MD5 digest, server time
 * offset, user id and session token are all available; otherwise nothing is sent. Either way one
 * empty item is emitted, so the main-thread consumer logs completion; a thrown exception reaches
 * the error consumer instead.
 */
package com.netease.mkey.util;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.log.Logger;
import com.netease.mkey.widget.CommonUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class DebugReporter {

    public static void reportDebugInfo(final Context context, final String debugInfo) {
        if (TextUtils.isEmpty(debugInfo))
            return;

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Built from the application context.
                ServerApi serverApi = new ServerApi(context.getApplicationContext());
                EkeyDb database = AppHolder.getApp().getDatabase();
                if (database != null) {
                    String session = null;
                    String secret = null;
                    String key = null;
                    Long longTimeOffset = null;
                    session = database.getUserId();
                    secret = database.getSessionToken();
                    longTimeOffset = database.getServerTimeOffset();

                    String activateKey = database.getSecretSeed();
                    if (activateKey != null) {
                        // The report carries the MD5 hex of the secret seed, not the seed itself.
                        byte[] digest = CommonUtils.md5Digest(activateKey);
                        if (digest != null) {
                            key = CommonUtils.bytesToHex(digest);
                            if (longTimeOffset != null) {
                                // The offset is set on the api before submitReport and is also
                                // passed to it.
                                serverApi.setServerTimeOffset(longTimeOffset);
                                if (session != null && secret != null) {
                                    serverApi.submitReport(session, secret, key, longTimeOffset, debugInfo);
                                }
                            }
                        }
                    }
                }

                // Emitted whether or not a report was sent, so "report complete" is logged even
                // when the report was skipped.
                emitter.onNext("");
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        Logger.debug("DebugHelper", "report complete ");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.debug("DebugHelper", "report error " + throwable.toString());
                    }
                });
    }

}
