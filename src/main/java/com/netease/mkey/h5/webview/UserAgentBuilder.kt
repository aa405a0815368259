/*
 * Builds a user-agent suffix from an optional layout name and page name, each read from a provider
 * that may itself be null.
 */
package com.netease.mkey.h5.webview

open class UserAgentBuilder(private val layoutProvider: LayoutProvider?, private val pageProvider: PageProvider?) {
    fun buildUserAgentSuffix(): String {
        val layoutName = layoutProvider?.getLayoutName()
        val pageName = pageProvider?.getPageName()

        val builder = StringBuilder()
        if (!layoutName.isNullOrEmpty()) {
            // The builder is still empty at this point, so no separator comes before the layout
            // part.
            if (builder.isNotBlank()) {
                builder.append(";").append(" ")
            }
            builder.append("layout/").append(layoutName)
        }
        if (!pageName.isNullOrEmpty()) {
            // A separator is added only when the layout part has already been written.
            if (builder.isNotBlank()) {
                builder.append(";").append(" ")
            }
            builder.append("page/").append(pageName)
        }

        val suffix = builder.toString()
        // With layout "a" and page "b" this returns " (layout/a; page/b)", with only page "b" it
        // returns " (page/b)", and with neither it returns "".
        return if (suffix.isNotBlank()) " ($suffix)" else ""
    }
}
