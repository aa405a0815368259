/*
 * Adds SDK-wide attributes to the attrs map just before the parent builds the data point.
 */
package com.netease.epay.sdk.datac;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.BaseDataPointWrapper;
import com.netease.epay.sdk.base.datacoll.DataPoint;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.controller.ControllerRouter;

/**
 * A data point with the SDK's common attributes: version, app, trace and order.
 */
public class SdkDataPointWrapper extends BaseDataPointWrapper {

    @Override
    public DataPoint build() {
        // The version is always written. appId, traceId and orderId below are added only when
        // non-null, so a missing value leaves no key at all.
        attrs.put("sdkVersion", "android7.13.5");
        if (BaseData.appId != null) {
            attrs.put("appId", BaseData.appId);
        }
        if (BaseData.traceId != null) {
            attrs.put("traceId", BaseData.traceId);
        }
        // The order id comes from the current bus; when there is no bus, the point goes without
        // it.
        CustomerDataBus bus = ControllerRouter.getTheBus();
        if (bus != null && bus.orderId != null) {
            attrs.put("orderId", bus.orderId);
        }
        // Called last so the parent builds with all the attributes above already in attrs.
        return super.build();
    }
}
