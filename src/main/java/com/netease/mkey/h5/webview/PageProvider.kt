/*
 * Serializable source of an optional page name, which UserAgentBuilder reads.
 */
package com.netease.mkey.h5.webview

import java.io.Serializable

interface PageProvider : Serializable {
    fun getPageName(): String?
}
