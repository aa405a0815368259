/*
 * Fetches upload tokens for a list of key/value inputs off the main thread and reports the outcome
 * through a VerifyCallback. requestVerify wraps fetchTokens in an async callable that runs on the
 * computation scheduler. fetchTokens builds a ServerApi, applies the stored server time offset
 * when one exists, and asks the server using the app id and key that the subclass supplies.
 * Success is reported only when the returned task list matches the inputs one for one; every other
 * outcome, including thrown errors, ends in onError. buildUrl turns a task's version and app name
 * into a download address on a fixed host.
 */
package com.netease.mkey.facedetect.verify;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.init.AppBase;
import com.netease.mkey.init.AppHolder;

import app.download.KeyValuePair;
import app.download.info.TaskInfo;
import app.rx.AsyncTasks;
import app.rx.RxSchedulers;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.Callable;

public abstract class NetVerifyRequester extends VerifyRequester {

    public abstract String getAppId();

    public abstract String getAppKey();

    /**
     * Runs on the worker thread. The offset is applied only when both the database and its stored
     * offset are non-null; otherwise no offset is set on the api.
     */
    private DataStructure.ResultBuilder<List<TaskInfo>> fetchTokens(List<KeyValuePair> inputList, String platformId) {
        ServerApi api = new ServerApi(AppBase.getContext());
        EkeyDb database = AppHolder.getApp().getDatabase();
        if (database != null) {
            Long timeOffset = database.getServerTimeOffset();
            if (timeOffset != null) {
                api.setServerTimeOffset(timeOffset);
            }
        }
        return api.fetchUploadTokens(getAppId(), getAppKey(), inputList, platformId);
    }

    @Override
    public Disposable requestVerify(final List<KeyValuePair> inputList, final VerifyCallback callback, final String platformId) {
        return AsyncTasks.fromCallable(new Callable<DataStructure.ResultBuilder<List<TaskInfo>>>() {
            @Override
            public DataStructure.ResultBuilder<List<TaskInfo>> call() throws Exception {
                return fetchTokens(inputList, platformId);
            }
        }).compose(RxSchedulers.getComputationTransformer()).subscribe(
                new Consumer<DataStructure.ResultBuilder<List<TaskInfo>>>() {
                    @Override
                    public void accept(DataStructure.ResultBuilder<List<TaskInfo>> listResult) throws Exception {
                        // A result without a value passes the server's own code and message
                        // straight to the callback.
                        if (!listResult.hasValue) {
                            callback.onError(listResult.code, listResult.message);
                        } else if (listResult.value == null || listResult.value.size() != inputList.size()) {
                            callback.onError(0x10000, AppBase.getContext().getString(R.string.server_busy));
                        } else {
                            callback.onSuccess(inputList, listResult.value);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // Only ServerApi.ApiException carries a server code and message. Every
                        // other throwable falls back to the same busy code and text that a bad
                        // list gets.
                        if (throwable instanceof ServerApi.ApiException) {
                            callback.onError(((ServerApi.ApiException) throwable).getCode(), ((ServerApi.ApiException) throwable).getErrorMessage());
                        } else {
                            callback.onError(0x10000, AppBase.getContext().getString(R.string.server_busy));
                        }
                    }
                }
        );
    }

    @Override
    public String buildUrl(TaskInfo task) {
        return String.format("https://files.example/%s/%s", task.getVersion(), task.getAppName());
    }
}
