/*
 * Checks ControllerUrlMappingFactory and the mappers it returns against routes set through
 * H5cRouteUtil.setRoutes. That route list is shared static state, so tearDown resets it to null
 * and one test's routes cannot leak into the next. A mapper's getH5cUrl returns null to keep a
 * route native and a URL to send it to a page. Its convert method reshapes the native params for
 * that page.
 */
package com.netease.epay.sdk.h5c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.epay.sdk.base.model.H5cRoute;
import com.netease.epay.sdk.h5c.mapper.PayControllerUrlMapper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * How a native route is mapped to an H5 page: only registered routes map; pay maps only its
 * supported scenes that the registration names a page for, with the order-detail flag, and hands
 * the page its params under callingParam.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerUrlMappingTest {

    @After
    public void tearDown() {
        // Clears the static route list after every test.
        H5cRouteUtil.setRoutes(null);
    }

    @Test
    public void payMapsItsSupportedScenesToTheirPages() throws Exception {
        // An unknown key yields null rather than a default mapper.
        assertNull(ControllerUrlMappingFactory.create("noSuchRoute"));
        ControllerUrlMapping pay = ControllerUrlMappingFactory.create("pay");
        assertTrue(pay instanceof PayControllerUrlMapper);
        // its pre-action waits for a web container that is running
        assertFalse(pay.hasBeforeAction());

        // no page registered for the scene: the route stays native
        assertNull(pay.getH5cUrl(new JSONObject().put("h5cScene", "pay.common")));

        H5cRoute common = new H5cRoute();
        common.scene = "pay.common";
        common.url = "http://127.0.0.1:8790/h5c/pay.html?from=sdk";
        H5cRoute other = new H5cRoute();
        other.scene = "pay.other";
        other.url = "http://127.0.0.1:8790/h5c/other.html";
        H5cRouteUtil.setRoutes(java.util.Arrays.asList(common, other));

        // A missing h5cScene maps to null, and so does pay.other: it is registered, but pay does
        // not support it.
        assertNull(pay.getH5cUrl(new JSONObject()));
        assertNull(pay.getH5cUrl(new JSONObject().put("h5cScene", "pay.other")));
        // The registered URL already carries a query, so the flags are joined with "&";
        // isShowPaymentDetail true gives showOrderDetail=Y.
        assertEquals(common.url + "&showOrderDetail=Y&merchantWalletPayStrategy=N",
                pay.getH5cUrl(new JSONObject().put("h5cScene", "pay.common").put("isShowPaymentDetail", true)));
    }

    @Test
    public void payHandsThePageItsParamsUnderCallingParam() throws Exception {
        JSONObject nativeParams = new JSONObject().put("payMethodJson", "{}").put("quickPayId", "q-1").put("isScanPay", true);
        JSONObject converted = ControllerUrlMappingFactory.create("pay").convert(nativeParams);

        JSONObject callingParam = converted.getJSONObject("callingParam");
        // payMethodJson is left out of callingParam, while the other params appear there under a
        // "pay_" prefix with their values unchanged.
        assertFalse(callingParam.has("payMethodJson"));
        assertEquals("q-1", callingParam.getString("pay_quickPayId"));
        assertTrue(callingParam.getBoolean("pay_isScanPay"));
        // the native params themselves keep what they had
        assertEquals("{}", converted.getString("payMethodJson"));

        // a route without its own mapping is the page of the scene named by its key
        H5cRoute route = new H5cRoute();
        route.scene = "card";
        route.url = "http://127.0.0.1:8790/h5c/card.html";
        H5cRouteUtil.setRoutes(Collections.singletonList(route));
        // "card" has no mapper of its own, so the factory returns one whose scene is the route
        // key; it maps to that route's URL and writes h5cScene "card" on convert.
        ControllerUrlMapping card = ControllerUrlMappingFactory.create("card");
        assertEquals(route.url, card.getH5cUrl(new JSONObject()));
        assertEquals("card", card.convert(new JSONObject()).getString("h5cScene"));
    }
}
