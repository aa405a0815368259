/*
 * Contract for verification requests. requestVerify starts asynchronous work that the returned
 * Disposable can cancel and reports the result to VerifyCallback; buildUrl maps a returned task to
 * an address.
 */
package com.netease.mkey.facedetect.verify;

import app.download.KeyValuePair;
import app.download.info.TaskInfo;

import io.reactivex.disposables.Disposable;

import java.util.List;

public abstract class VerifyRequester {
    public abstract Disposable requestVerify(List<KeyValuePair> inputList, VerifyCallback callback, String platformId);

    public abstract String buildUrl(TaskInfo task);

    public interface VerifyCallback {

        void onSuccess(List<KeyValuePair> inputList, List<TaskInfo> taskList);

        void onError(long code, String message);
    }
}
