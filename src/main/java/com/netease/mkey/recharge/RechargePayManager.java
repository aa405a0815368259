/*
 * Process-wide singleton that supplies the payment methods for a recharge type. loadPayEntities
 * resets three built-in defaults, then on a computation thread answers from entries cached per
 * type or fetches the server config, which also sets the real-name URL and the ids of methods to
 * fold. When nothing usable arrives the defaults are used instead. Subscribers get clones wrapped
 * in PayInfo, so marking one selected leaves the cache and the defaults unchanged.
 */
package com.netease.mkey.recharge;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.mkey.R;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.init.AppBase;
import com.netease.mkey.util.JsonUtil;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

/**
 * 用于管理充值时多种支付方式。
 */

public class RechargePayManager {

    /**
     * Set from the config's realname_url; until it is set, getRealNameUrl returns a fixed default.
     */
    private String realNameUrl;

    private static volatile RechargePayManager instance;

    /**
     * Built-in fallback list, rebuilt by initDefaultEntities on every load.
     */
    private final List<RechargePayEntity> payEntities = new ArrayList<>();
    /**
     * Server entries cached by request type ("common" when none is given). Only non-empty lists
     * are stored, so an empty or failed fetch is retried on the next load.
     */
    private final Map<String, List<RechargePayEntity>> entityMap = new HashMap<>();
    /**
     * Ids from the config's fold_pay array, refilled on each fetch and left as they are when the
     * cache answers. PayInfo receives this same list, not a copy.
     */
    private final List<String> foldPayIds = new ArrayList<>();

    private RechargePayManager() {
    }

    public List<RechargePayEntity> getPayEntities() {
        return payEntities;
    }

    public String getRealNameUrl() {
        if (TextUtils.isEmpty(realNameUrl)) {
            return "https://account.example/checkRealName.html";
        }
        return realNameUrl;
    }

    /**
     * Double-checked locking; the volatile field lets other threads see the instance only once it
     * is fully built.
     */
    public static RechargePayManager getInstance() {
        if (instance == null) {
            synchronized (RechargePayManager.class) {
                if (instance == null) {
                    instance = new RechargePayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Three local entries, all switched on ("1") and sorted "0", "1", "2".
     */
    public void initDefaultEntities() {
        payEntities.clear();
        payEntities.add(new RechargePayEntity("alipay", AppBase.getContext().getString(R.string.recharge_alipay), R.drawable.ic_alipay, "1", "0"));
        payEntities.add(new RechargePayEntity("epay", AppBase.getContext().getString(R.string.recharge_netease_pay), R.drawable.ic_netease_pay, "1", "1"));
        payEntities.add(new RechargePayEntity("wxpay", AppBase.getContext().getString(R.string.recharge_wx_pay), R.drawable.ic_wx_pay, "1", "2"));

    }

    /**
     * The defaults are reset on the calling thread as soon as this is called. The cache lookup and
     * the request run only on subscription, on Schedulers.computation().
     */
    public Observable<PayInfo> loadPayEntities(final Context context, final String type) {
        initDefaultEntities();
        return Observable.create(new ObservableOnSubscribe<PayInfo>() {
            @Override
            public void subscribe(ObservableEmitter<PayInfo> emitter) throws Exception {
                List<RechargePayEntity> resultEntities = new ArrayList<>();
                // A null or empty type becomes "common", both as the cache key and as the key
                // inside pay_info.
                String requestType = TextUtils.isEmpty(type) ? "common" : type;
                List<RechargePayEntity> cachedEntities = entityMap.get(requestType);
                if (cachedEntities != null && !cachedEntities.isEmpty()) {
                    resultEntities.addAll(cachedEntities);
                } else {
                    ServerApi serverApi = new ServerApi(context);
                    JsonObject jsonObject = JsonUtil.parseJsonObject(serverApi.getRechargePayConfig());
                    if (jsonObject != null) {
                        JsonElement payInfoJson = jsonObject.get("pay_info");
                        JsonObject payInfoJsonObject = payInfoJson.getAsJsonObject();

                        JsonElement realNameLihJson = jsonObject.get("realname_url");
                        realNameUrl = realNameLihJson.getAsString();
                        foldPayIds.clear();
                        // fold_pay is optional; a missing or non-array value leaves foldPayIds
                        // empty after the clear above.
                        if (jsonObject.has("fold_pay")) {
                            JsonElement foldPaysJson = jsonObject.get("fold_pay");
                            if (foldPaysJson.isJsonArray()) {
                                JsonArray foldPayArrays = foldPaysJson.getAsJsonArray();
                                if (foldPayArrays != null && foldPayArrays.size() > 0) {
                                    for (int i = 0; i < foldPayArrays.size(); i++) {
                                        foldPayIds.add(foldPayArrays.get(i).getAsString());
                                    }
                                }
                            }
                        }

                        // May be null when the type is missing; fromJsonArray's result then decides
                        // whether the fallback is used.
                        JsonArray targetJson = payInfoJsonObject.getAsJsonArray(requestType);

                        List<RechargePayEntity> entities = JsonUtil.fromJsonArray(targetJson, RechargePayEntity.TYPE_TOKEN);
                        if (entities != null && !entities.isEmpty()) {
                            resultEntities.addAll(entities);
                            // The cache holds resultEntities itself, and the cloning below keeps
                            // subscribers from changing it.
                            entityMap.put(requestType, resultEntities);
                        }
                    }
                }
                // Empty when neither the cache nor the server gave entries, for example an unknown
                // type. The defaults are used then but never cached.
                if (resultEntities.isEmpty()) {
                    resultEntities.addAll(payEntities);
                }
                List<RechargePayEntity> entityList = new ArrayList<>();
                // Each entry is cloned; a null clone fails the instanceof check and is dropped.
                for (RechargePayEntity entity : resultEntities){
                    Object obj = entity.clone();
                    if (obj instanceof RechargePayEntity){
                        entityList.add((RechargePayEntity) obj);
                    }
                }
                // Emits one PayInfo and completes; an exception thrown earlier in subscribe
                // reaches the subscriber as onError instead.
                emitter.onNext(new PayInfo(entityList,foldPayIds));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.computation());
    }

    /**
     * Result of one load: the cloned entries together with the fold id list.
     */
    public static class PayInfo {
        public final List<RechargePayEntity> entities;
        public final List<String> foldPayIds;

        public PayInfo(List<RechargePayEntity> entities, List<String> foldPayIds) {
            this.entities = entities;
            this.foldPayIds = foldPayIds;
        }
    }

}
