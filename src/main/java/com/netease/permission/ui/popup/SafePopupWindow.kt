/*
 * Wraps PopupWindow so that showing and dismissing never throw. Each show overload and dismiss
 * catches any Exception, prints its stack trace and returns normally. Callers get no other signal
 * of failure and must check isShowing if they need to know. setContentView only delegates.
 */
package com.netease.permission.ui.popup

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.PopupWindow

open class SafePopupWindow : PopupWindow {
    /**
     * The Context may be null, which matches LogOverlayPopup's nullable Activity.
     */
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor() : super()

    override fun setContentView(contentView: View) {
        super.setContentView(contentView)
    }

    override fun showAsDropDown(anchor: View) {
        try {
            super.showAsDropDown(anchor)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        try {
            super.showAsDropDown(anchor, xoff, yoff)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        try {
            super.showAtLocation(parent, gravity, x, y)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int, gravity: Int) {
        try {
            super.showAsDropDown(anchor, xoff, yoff, gravity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * LogOverlayPopup's dismiss reaches this through super, so its close button also gets the
     * catch.
     */
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
