/*
 * Registers MkeyUrlRouteRule in a RouteRegistry and checks which URIs it turns into RouterParams.
 * It then builds a HandlerDispatcher with three anonymous handlers and records which handler each
 * dispatch reaches. Each log entry holds the handler's type, the URL and the list size at that
 * moment, so an entry's suffix shows when it was recorded.
 */
package com.netease.mkey.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import com.netease.mkey.router.rule.MkeyUrlRouteRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RouteRulesTest {

    @Test
    public void onlyTheAppsLinksRouteAndTheirDownloadAddressComesAlong() {
        RouteRegistry<Uri> registry = new RouteRegistry<>();
        registry.addRule(new MkeyUrlRouteRule());

        // The download_url query is percent-encoded and comes back decoded, while the full link is
        // kept unchanged as the URL, with type 1.
        String link = "http://link.example/app-url?download_url=https%3A%2F%2Fdl.example%2Fa.apk";
        RouterParams params = registry.route(Uri.parse(link));
        assertEquals(1, params.getType());
        assertEquals(link, params.getUrl());
        assertEquals("https://dl.example/a.apk", params.getDownloadUrl());

        // Without a download_url the link still routes but carries no download address. A link
        // with a different scheme and host gives no params at all, and a null URI gives null.
        assertNull(registry.route(Uri.parse("http://link.example/app-url")).getDownloadUrl());
        assertNull(registry.route(Uri.parse("https://h5.example/app-url")));
        assertNull(registry.route(null));
    }

    @Test
    public void paramsGoToTheFirstHandlerOfTheirTypeOnly() {
        final List<String> handled = new ArrayList<>();
        HandlerDispatcher dispatcher = new HandlerDispatcher();
        // Handlers are added with types 2, 1 and 1, and only the first type-1 handler receives the
        // type-1 dispatch, so the log holds a single "1:u#0". Type 3 has no handler, and null
        // params reach no handler; neither call throws.
        for (final int type : new int[] {2, 1, 1}) {
            dispatcher.addHandler(new BaseRouteHandler() {
                @Override
                public int getType() {
                    return type;
                }

                @Override
                public void handle(Context context, RouterParams params) {
                    handled.add(type + ":" + params.getUrl() + "#" + handled.size());
                }
            });
        }
        Context context = RuntimeEnvironment.getApplication();
        dispatcher.dispatch(context, new RouterParams(1, "u"));
        dispatcher.dispatch(context, new RouterParams(3, "v"));
        dispatcher.dispatch(context, null);
        assertEquals("[1:u#0]", handled.toString());
    }
}
