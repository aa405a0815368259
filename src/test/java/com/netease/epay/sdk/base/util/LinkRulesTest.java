/*
 * Checks static link and text helpers: EpayHelper's scan and invoke link tests, matched against
 * the server address in the epaysdk.url property, along with LogicUtil's url parameter helpers and
 * ErrorCodeUtil's code suffix.
 */
package com.netease.epay.sdk.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.epay.sdk.base.error.ErrorCodeUtil;
import com.netease.epay.sdk.core.EpayHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The link rules the app's QR dispatch rests on (EpayHelper.isScanPayLink / isInvokeSdkLink), and the
 * SDK's url and error text rules.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkRulesTest {

    @After
    public void tearDown() {
        // The property is global to the JVM, so it is cleared after each test.
        System.clearProperty("epaysdk.url");
    }

    @Test
    public void scanAndInvokeLinks() {
        System.setProperty("epaysdk.url", "http://127.0.0.1:8790/api/");
        // A link counts as a scan link here when it lies on the configured server; another host or
        // null gives false.
        assertTrue(EpayHelper.isScanPayLink("http://127.0.0.1:8790/qr?orderId=o1"));
        assertFalse(EpayHelper.isScanPayLink("https://www.example.com/qr?orderId=o1"));
        assertFalse(EpayHelper.isScanPayLink(null));

        String invoke = "http://127.0.0.1:8790/invoke?scene=pay.common&params=%7B%22orderId%22%3A%22o1%22%7D";
        assertTrue(EpayHelper.isInvokeSdkLink(invoke));
        // an invoke link of the server is no scan link
        assertFalse(EpayHelper.isScanPayLink(invoke));
        assertFalse(EpayHelper.isInvokeSdkLink("https://www.example.com/invoke?scene=pay.common"));
    }

    @Test
    public void urlParamsAndErrorTexts() {
        // The value containing a space goes in through addUrlParam and comes back from tearApart
        // unchanged, so encoding and decoding match.
        String url = LogicUtil.addUrlParam("https://h5.example/page?a=1", "orderId", "o 1");
        Map<String, String> params = LogicUtil.tearApart(url);
        assertEquals("1", params.get("a"));
        assertEquals("o 1", params.get("orderId"));
        // A null value leaves the url as it was, with no key and no "?" added.
        assertEquals("https://h5.example/page", LogicUtil.addUrlParam("https://h5.example/page", "k", null));

        // The code is appended in parentheses unless the message already contains it, and the
        // success code 000000 is not appended.
        assertEquals("余额不足(060001)", ErrorCodeUtil.appendStdCodeIfNeed("060001", "余额不足"));
        assertEquals("余额不足 060001", ErrorCodeUtil.appendStdCodeIfNeed("060001", "余额不足 060001"));
        assertEquals("成功", ErrorCodeUtil.appendStdCodeIfNeed("000000", "成功"));
    }
}
