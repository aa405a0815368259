/*
 * Returns a constant build tag; initContext reads the application context without keeping it.
 */
package app.channel;

import android.content.Context;

public class BuildInfo {

    public static void initContext(Context ctx) {
        ctx.getApplicationContext();
    }

    public static String getBuildTag() {
        return "20231116_1751_";
    }
}
