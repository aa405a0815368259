/*
 * Starts liveness detection by asking the server for a bio token, a colour sequence and action
 * parameters, and keeps them for later steps of the flow. initBioDetect runs the request off the
 * calling thread and reports the outcome through LiveData it returns at once. On success it also
 * fills the fields that the getters read. Until a request succeeds, those getters return null.
 */
package com.netease.mkey.facedetect.verify;

import android.app.Application;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.util.ListUtils;
import app.rx.AsyncTasks;
import app.rx.RxSchedulers;

import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.init.AppBase;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.facedetect.model.FaceDetectActionParamV2;
import com.netease.mkey.facedetect.model.RgbItem;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.Callable;

public class FaceDetectViewModel extends DisposableViewModel {

    /**
     * Written only on a successful init response and read through the getters.
     */
    private List<RgbItem> rgbItems;
    private FaceDetectActionParamV2 actionParam;
    private String bioToken;

    public FaceDetectViewModel(Application application) {
        super(application);
    }

    /**
     * 初始化活体检测，请求服务器获取 bioToken、rgb 序列和动作参数
     */
    public LiveData<Pair<Boolean, String>> initBioDetect(final String userId, final String sessionId,
                                                         final String platform, final String payBizType,
                                                         final String bizType) {
        // Returned at once; it receives exactly one value when the request finishes, fails or
        // throws.
        final MutableLiveData<Pair<Boolean, String>> liveData = new MutableLiveData<>();
        addTask(AsyncTasks.create(new Callable<DataStructure.ResultBuilder<DataStructure.BioDetectInitResult>>() {
            @Override
            public DataStructure.ResultBuilder<DataStructure.BioDetectInitResult> call() throws Exception {
                // The stored server time offset, when one exists, is given to ServerApi before the
                // request.
                ServerApi serverApi = new ServerApi(AppBase.getContext());
                EkeyDb database = AppHolder.getApp().getDatabase();
                if (database != null) {
                    Long timeOffset = database.getServerTimeOffset();
                    if (timeOffset != null) {
                        serverApi.setServerTimeOffset(timeOffset.longValue());
                    }
                }
                // Arguments are passed in ServerApi's own order, so platform comes last.
                return serverApi.initBioDetect(userId, sessionId, payBizType, bizType, platform);
            }
        }).compose(RxSchedulers.getComputationTransformer())
                .subscribe(new Consumer<DataStructure.ResultBuilder<DataStructure.BioDetectInitResult>>() {
                    @Override
                    public void accept(DataStructure.ResultBuilder<DataStructure.BioDetectInitResult> result) throws Exception {
                        // A result counts as a success only when the result, its value and
                        // hasValue are all present.
                        if (result != null && result.value != null && result.hasValue) {
                            DataStructure.BioDetectInitResult value = result.value;
                            bioToken = value.bioToken;
                            rgbItems = value.rgbItemList;
                            actionParam = value.actionParamV2;
                            // The flag is true only when the colour list is non-empty. A response
                            // without colours therefore reports false, even though the token and
                            // action parameters were stored.
                            liveData.postValue(new Pair<>(!ListUtils.isEmpty(rgbItems), value.info));
                        } else {
                            // A null result posts false with an empty message; otherwise the
                            // server message is passed on.
                            liveData.postValue(new Pair<Boolean, String>(Boolean.FALSE, (result == null ? "" : result.message)));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error thrown by the request posts false with an empty message.
                        throwable.printStackTrace();
                        liveData.postValue(new Pair<Boolean, String>(Boolean.FALSE, ""));
                    }
                }));
        return liveData;
    }

    public FaceDetectActionParamV2 getActionParam() {
        return actionParam;
    }

    public List<RgbItem> getRgbItems() {
        return rgbItems;
    }

    public String getBioToken() {
        return bioToken;
    }

    public boolean isAvailable() {
        return true;
    }

}
