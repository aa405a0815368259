/*
 * Gathers the business type, the result callback, the controller manifest and an optional response
 * parser through Builder, then trigger writes them into global SDK state. trigger sets up the
 * device uuid before the logging component because that component is keyed by the uuid unless an
 * app trace id is set. It also registers the SDK database and the verifyIdentity hybrid handler.
 */
package com.netease.epay.sdk;

import android.content.Context;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.db.Database;
import com.netease.epay.sdk.base.db.DbHelper;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.model.EpayBiz;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.IParseCallback;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.core.EpayCallBack;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.db.EpaySdkDb;
import com.netease.epay.sdk.hybrid.handler.VerifyIdentityHandler;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

public class SdkInit {

    private EpayBiz biz;
    private EpayCallBack callBack;
    private Map<String, String> ctrlManifest;
    private IParseCallback responseParser;

    /**
     * The uuid is read from preferences only while the static field is null. A missing or empty
     * value is replaced by a random UUID and saved, so later launches reuse it.
     */
    private void initHABOUUid(Context ctx) {
        if (BaseData.uuid_HABO == null) {
            BaseData.uuid_HABO = SharedPreferencesUtil.readString(ctx, "epaysdk_habo_dev_uuid_val", "");
        }
        if (BaseData.uuid_HABO == null || "".equals(BaseData.uuid_HABO)) {
            BaseData.uuid_HABO = UUID.randomUUID().toString();
            SharedPreferencesUtil.writeString(ctx, "epaysdk_habo_dev_uuid_val", BaseData.uuid_HABO);
        }
    }

    private void initHybird() {
        Hybrid.addHandlerType("verifyIdentity", VerifyIdentityHandler.class);
    }

    /**
     * A null parser leaves the HttpClient's current parse callback in place.
     */
    public void trigger(Context ctx) {
        LogUtil.i("SdkInit trigger");
        initHABOUUid(ctx);
        // 初始化日志组件
        PacManHelper.init(ctx, BaseData.isEpayAppSetTrace ? BaseData.traceId : BaseData.uuid_HABO, false);
        // 清除缓存数据
        LogicUtil.resetCacheData();
        CoreData.biz = this.biz;
        SdkExitKeeper.setExitCallback(Constants.SDK_EXIT);
        ExitUtil.registerCallBack(this.biz, this.callBack);
        ControllerRouter.initCtrlManifest(this.ctrlManifest);
        if (this.responseParser != null) {
            HttpClient.setParseCallback(this.responseParser);
        }

        // EpaySdkDb is the only database passed to DbHelper.
        ArrayList<Database> dbList = new ArrayList<>();
        dbList.add(new EpaySdkDb());
        DbHelper.init(ctx, dbList);

        initHybird();

    }

    /**
     * Instances come only from Builder.build, and any setter that was never called leaves its
     * field null for trigger.
     */
    private SdkInit(Builder builder) {
        biz = builder.biz;
        callBack = builder.callBack;
        ctrlManifest = builder.ctrlManifest;
        responseParser = builder.responseParser;
    }

    public static class Builder {
        private EpayBiz biz;
        private EpayCallBack callBack;
        private Map<String, String> ctrlManifest;

        private IParseCallback responseParser;

        public SdkInit build() {
            return new SdkInit(this);
        }

        public Builder setBiz(EpayBiz biz) {
            this.biz = biz;
            return this;
        }

        public Builder setCallBack(EpayCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public Builder setCtrlManifest(Map<String, String> ctrlManifest) {
            this.ctrlManifest = ctrlManifest;
            return this;
        }

        public Builder setResponseParser(IParseCallback parseCallback) {
            this.responseParser = parseCallback;
            return this;
        }
    }

}
