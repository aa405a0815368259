package com.netease.mkey.facedetect;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.util.JsonUtil;

import i.a.c;
import i.a.d;
import i.a.e_2;
import i.a.s.a;

public class BioSurveyUrlProvider {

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

    /**
     * Emits the survey URL once and completes; the value is fetched on the first call, then reused
     * from memory.
     */
    public c<String> loadSurveyUrl(final Context context) {
        return c.q(new e_2<String>() {
            @Override
            public void a(d<String> emitter) throws Exception {

                // An empty or missing result is not cached, so the next call fetches again;
                // concurrent first calls may each fetch.
                if (TextUtils.isEmpty(surveyUrl)) {
                    ServerApi serverApi = new ServerApi(context);
                    String content = serverApi.fetchPublicKey();
                    JsonObject jsonObject = JsonUtil.parseObject(content);
                    if (jsonObject != null && jsonObject.has("android")) {
                        jsonObject = jsonObject.getAsJsonObject("android");
                        if (jsonObject != null && jsonObject.has("bio_survey_url")) {
                            surveyUrl = jsonObject.get("bio_survey_url").getAsString();
                        }
                    }
                }

                // May emit null when the response lacks the key.
                emitter.e(surveyUrl);
                emitter.b();

            }
        }).U(a.d());
    }

}
