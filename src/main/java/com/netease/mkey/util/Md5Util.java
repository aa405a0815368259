/*
 * MD5 helpers that return raw digest bytes or hex strings for byte arrays, strings and files.
 * Every method returns null instead of throwing when input is missing, the algorithm is
 * unavailable or reading fails.
 */
package com.netease.mkey.util;

import com.netease.mkey.widget.CommonUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * Returns null for null input or if the platform has no MD5 provider.
     */
    public static byte[] md5Digest(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return digest.digest(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] md5BytesTrimmed(String str) {
        return md5Bytes(str, true);
    }

    /**
     * With trim set, leading and trailing whitespace is removed first, and a string that is blank
     * after trimming gives null: "  " becomes null, and " abc " hashes the same as "abc". The
     * string is encoded as UTF-8 before hashing.
     */
    public static byte[] md5Bytes(String str, boolean trim) {
        if (str == null) {
            return null;
        } else {
            if (trim) {
                str = str.trim();
                if (str.length() == 0) {
                    return null;
                }
            }

            try {
                byte[] bytes = str.getBytes("UTF-8");
                return md5Digest(bytes);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Uses the trimmed variant, so surrounding whitespace does not change the result, and blank or
     * null input gives null.
     */
    public static String md5Hex(String str) {
        byte[] bytes = md5BytesTrimmed(str);
        return bytes != null ? CommonUtils.toHex(bytes) : null;
    }
    //获取文件MD5的16进制形式
    public static String fileMd5Hex(String srcFile) {
        // Reads the file in 4096-byte chunks so that a large APK never has to fit in memory at
        // once.
        int BUFFER_SIZE = 4096;
        byte[] buf = new byte[BUFFER_SIZE];
        int length;
        String fileMD5 = null;
        MessageDigest md5 = null;
        BufferedInputStream bis = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            bis = new BufferedInputStream(new FileInputStream(srcFile));
            while ((length = bis.read(buf)) > 0) {
                md5.update(buf, 0, length);
            }
            bis.close();
            fileMD5 = CommonUtils.toHex(md5.digest());
        } catch (Exception e) {
            // Any failure, such as a missing file, leaves fileMD5 null, so callers must handle a
            // null result.
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return fileMD5;
    }
}
