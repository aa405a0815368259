package com.netease.glav.utils;

import com.netease.mkey.util.Md5Util;

public class MD5Util {

    public static String getMD5Str(String str) {
        return Md5Util.md5Hex(str);
    }
}
