/*
 * Base for Uri rules that need no handle step; subclasses supply matches and parse.
 */
package com.netease.mkey.router.rule;

import android.net.Uri;

import com.netease.mkey.router.RouteRule;

public abstract class BaseUriRouteRule implements RouteRule<Uri> {
    @Override
    public void handle(Uri uri) {

    }
}
