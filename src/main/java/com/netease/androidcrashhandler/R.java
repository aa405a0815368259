package com.netease.androidcrashhandler;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f110065;
        public static final int button_testA = 0x7f110071;
        public static final int hello_world = 0x7f1101ec;
    }
}
