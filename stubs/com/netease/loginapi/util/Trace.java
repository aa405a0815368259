// Stand-in for the URS login SDK's log switch (com.netease.loginapi.util), which no registry serves.
package com.netease.loginapi.util;

public class Trace {
    private static boolean enabled;
    private static int level;

    public static void setLogLevel(boolean enable, int logLevel) {
        enabled = enable;
        level = logLevel;
    }
}
