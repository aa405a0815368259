/*
 * Serializable source of an optional layout name, which UserAgentBuilder reads.
 */
package com.netease.mkey.h5.webview

import java.io.Serializable

interface LayoutProvider : Serializable {
    fun getLayoutName(): String?
}
