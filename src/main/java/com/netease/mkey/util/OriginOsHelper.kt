/*
 * Reports whether the device runs vivo's OriginOS at version 6 or later by reading vivo system
 * properties through reflection and parsing the first version number found.
 */
package com.netease.mkey.util

import android.os.Build

internal object OriginOsHelper {
    private val versionPropertyKeys = listOf(
        "ro.vivo.os.build.display.id",
        "ro.vivo.product.version",
        "ro.vivo.product.overseas.name",
        "ro.vivo.os.name"
    )

    /**
     * The pattern takes major digits, an optional dot or underscore, then optional minor digits.
     * For example, "OriginOS 6.0" gives 6 and 0, and "OriginOS_5" gives 5 and an empty minor.
     */
    private val versionPattern = Regex("OriginOS[\\s_]*(\\d+)[._]?(\\d*)")

    private fun getSystemProperty(key: String): String? = try {
        val clazz = Class.forName("android.os.SystemProperties")
        val method = clazz.getMethod("get", String::class.java)
        method.invoke(null, key) as? String
    } catch (e: Exception) {
        null
    }

    private fun isVivoDevice(): Boolean {
        return Build.MANUFACTURER.equals("vivo", ignoreCase = true) ||
                Build.BRAND.equals("vivo", ignoreCase = true)
    }

    /**
     * Keys are tried in list order and the first value that parses wins. With an empty minor, "5"
     * becomes "5.0" and then 5.0f. If no key matches, 0f is returned, which fails the version-6
     * test.
     */
    private fun getOriginOsVersion(): Float {
        versionPropertyKeys.forEach { key ->
            val versionString = getSystemProperty(key)
            if (!versionString.isNullOrEmpty()) {
                versionPattern.find(versionString)
                    ?.groupValues
                    ?.let { groups ->
                        val major = groups[1]
                        val minor = groups[2].ifEmpty { "0" }
                        val versionCandidate = "$major.$minor".toFloatOrNull()
                        if (versionCandidate != null) {
                            return versionCandidate
                        }
                    }
            }
        }
        return 0f
    }

    fun isOriginOsVersionAtLeast6(): Boolean {
        if (!isVivoDevice()) {
            return false
        }
        return try {
            getOriginOsVersion() >= 6f
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
