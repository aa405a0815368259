/*
 * Reads Android system properties by reflection. SystemProperties.get is resolved once when the
 * object initializes, and each lookup returns a trimmed value or a default supplied by the caller.
 */
package com.netease.mkey.util

import android.text.TextUtils
import java.lang.reflect.Method

internal object SystemPropertyReader {
    /**
     * Null when the class or its get method cannot be found; getProperty then returns the default
     * for every key.
     */
    private val getSystemPropertyMethod: Method? =
        findGetMethod(loadClassByName("android.os.SystemProperties"))

    private fun loadClassByName(className: String): Class<*>? {
        return try {
            val clazz: Class<*>? = Class.forName(className)
            if (clazz == null) {
                throw ClassNotFoundException()
            }
            clazz
        } catch (ex: ClassNotFoundException) {
            // Fall back to the system class loader
            try {
                // Retried with the system class loader before giving up and yielding null.
                ClassLoader.getSystemClassLoader().loadClass(className)
            } catch (e: ClassNotFoundException) {
                null
            }
        }
    }

    private fun findGetMethod(c: Class<*>?): Method? {
        return c?.let {
            try {
                it.getMethod("get", String::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Strips leading and trailing characters at or below the space character. For "  ab \n", start
     * moves from 0 to 2 and end moves from 5 down to 3, giving "ab". A blank or empty string
     * yields an empty string.
     */
    private fun trimWhitespace(str: String?): String? {
        if (str == null) return null

        var start = 0
        var end = str.length - 1
        var foundContent = false
        while (start <= end) {
            val index = if (foundContent) end else start
            val match = str[index] <= ' '
            if (!foundContent) {
                if (!match) {
                    foundContent = true
                } else {
                    start++
                }
            } else {
                if (!match) break
                end--
            }
        }
        return str.subSequence(start, end + 1).toString()
    }

    private fun trimToNull(str: String?): String? {
        val trimmed = trimWhitespace(str)
        return if (TextUtils.isEmpty(trimmed)) null else trimmed
    }

    private fun defaultIfNull(str: String?, defaultStr: String?) = str ?: defaultStr

    /**
     * Empty, blank or non-string results, and any failure during the call, all fall back to the
     * default.
     */
    fun getProperty(key: String, default: String?): String? {
        getSystemPropertyMethod?.let { method ->
            try {
                val result = (method.invoke(null, key) as? String).let {
                    trimToNull(it)
                }
                return defaultIfNull(result, default)
            } catch (ignored: Exception) {
            }
        }
        return default
    }
}
