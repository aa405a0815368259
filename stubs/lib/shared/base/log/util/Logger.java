// Stand-in for the shared log utility (lib.shared.base.log.util) the payment SDK's reporting uses, which no
// registry serves: it writes to the Android log.
package lib.shared.base.log.util;

import android.util.Log;

public class Logger {
    public static void debug(String msg) {
        Log.d("epay", String.valueOf(msg));
    }
}
