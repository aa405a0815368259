/*
 * Lazily creates one shared UserAgentBuilder that has a NullLayoutProvider and no page provider,
 * so its suffix is always "".
 */
package com.netease.mkey.h5.webview

object WebViewHolder {
    private val defaultHolder by lazy {
        DefaultHolder()
    }

    @JvmName("getHolder")
    fun getHolder(): UserAgentBuilder {
        return defaultHolder
    }

    private class DefaultHolder : UserAgentBuilder(NullLayoutProvider(), null)
}
