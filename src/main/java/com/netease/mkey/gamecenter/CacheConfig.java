/*
 * Names the disk caches for the game center. Each spec pairs a directory name under this package's
 * name with a version and a byte size limit, and GameCenterCache passes these three values to
 * DiskCache.openCache.
 */
package com.netease.mkey.gamecenter;

public class CacheConfig {
    public static final String packageName = CacheConfig.class.getPackage().getName();

    @SuppressWarnings("ALL")
    public static final class Caches {
        public static final CacheSpec general = new CacheSpec(
                packageName + "/general",
                2,
                1024 * 1024
        );

        /**
         * 50 * 1024 * 1024 is 52,428,800 bytes, fifty times the general cache's 1,048,576.
         */
        public static final CacheSpec remoteContent = new CacheSpec(
                packageName + "/remote_content",
                2,
                50 * 1024 * 1024
        );
    }

    public static final class CacheSpec {
        public String name;
        public int version;
        public int sizeLimit;

        public CacheSpec(String name, int version, int sizeLimit) {
            this.name = name;
            this.version = version;
            this.sizeLimit = sizeLimit;
        }
    }
}
