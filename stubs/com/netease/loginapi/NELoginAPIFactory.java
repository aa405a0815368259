// Stand-in for the URS login SDK's entry (com.netease.loginapi), which no registry serves: creating the API
// registers the product's config with URSdk.
package com.netease.loginapi;

import android.content.Context;

public class NELoginAPIFactory {
    public static void createAPI(Context context, boolean debug, NEConfig config) {
        URSdk.register(context.getApplicationContext(), config);
    }
}
