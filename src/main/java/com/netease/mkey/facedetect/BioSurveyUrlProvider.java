/*
 * Lazily fetches a bio survey URL from server JSON, caches it in a process-wide singleton, and
 * hands it out through an Observable. getInstance uses double-checked locking on a volatile field,
 * so only one instance is created. Nothing runs until loadSurveyUrl's Observable is subscribed;
 * the work then happens on the io scheduler and emits exactly one value, then completes.
 */
package com.netease.mkey.facedetect;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.util.JsonUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

public class BioSurveyUrlProvider {

    /**
     * Stays null when the response has no android.bio_survey_url. Each later subscription then
     * fetches again until a non-empty value is cached.
     */
    private String surveyUrl;

    private static volatile BioSurveyUrlProvider instance;

    private BioSurveyUrlProvider() {

    }

    public static BioSurveyUrlProvider getInstance() {
        if (instance == null) {
            synchronized (BioSurveyUrlProvider.class) {
                if (instance == null) {
                    instance = new BioSurveyUrlProvider();
                }
            }
        }
        return instance;
    }

    public Observable<String> loadSurveyUrl(final Context context) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                // Reads the nested path android → bio_survey_url. An exception thrown by the fetch
                // or the parse reaches the subscriber as onError instead of a value.
                if (TextUtils.isEmpty(surveyUrl)) {
                    ServerApi serverApi = new ServerApi(context);
                    String content = serverApi.fetchServerPublicKey();
                    JsonObject jsonObject = JsonUtil.parseJsonObject(content);
                    if (jsonObject != null && jsonObject.has("android")) {
                        jsonObject = jsonObject.getAsJsonObject("android");
                        if (jsonObject != null && jsonObject.has("bio_survey_url")) {
                            surveyUrl = jsonObject.get("bio_survey_url").getAsString();
                        }
                    }
                }

                // Emits an empty string when the response lacks the key.
                emitter.onNext(surveyUrl == null ? "" : surveyUrl);
                emitter.onComplete();

            }
        }).subscribeOn(Schedulers.io());
    }

}
