/*
 * LayoutProvider that always returns null, so it adds no layout part to a user-agent suffix.
 */
package com.netease.mkey.h5.webview

class NullLayoutProvider : LayoutProvider {
    override fun getLayoutName(): String? {
        return null
    }
}
