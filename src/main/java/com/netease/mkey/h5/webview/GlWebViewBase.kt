/*
 * Abstract X5JsWebView subclass that passes both constructors to its parent and makes each
 * subclass supply a HandlerRegistrar.
 */
package com.netease.mkey.h5.webview

import android.content.Context
import android.util.AttributeSet
import com.netease.mkey.h5.jssdk.handler.HandlerRegistrar

abstract class GlWebViewBase : X5JsWebView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    abstract val registerHandlerHelper: HandlerRegistrar
}
