/*
 * Presets the common fields of a SoldierOver record at construction: the channel from the current
 * scenes (empty when there are none), the host app version, the SDK version and the app id. When a
 * top data bus exists, it also copies that bus's platform, session, timestamp and order id. All
 * values are read once, when the object is built.
 */
package com.netease.epay.sdk.datac;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.model.EpayScenes;
import com.netease.epay.sdk.controller.ControllerRouter;

/**
 * 覆盖builder公共参数
 */
public class ExpiredSoldierOver extends SoldierOver {

    public ExpiredSoldierOver() {
        EpayScenes scenes = CoreData.scenes;
        sdkChannel(scenes != null ? scenes.channel : "");

        hostAppVer(BaseData.appVersionFromSelf);
        sdkVersion("android7.8.4");
        appId(BaseData.appId);

        CustomerDataBus bus = ControllerRouter.getTopBus();
        if (bus != null) {
            platformId(bus.orderPlatformId);
            sessionId(bus.sessionId);
            timeStamp(bus.timeStamp);
            orderId(bus.orderId);
        }
    }
}
