/*
 * Shows a full-width, non-focusable popup with a title and body text, pinned to the top of an
 * activity's window, either at once or after a delay. Construction inflates the layout and binds
 * two text views and a close control that dismisses the popup; setTexts writes straight into those
 * views. A delayed show posts a message to a handler on the constructing thread. dismiss cancels
 * any pending message before hiding, so an earlier schedule cannot bring a dismissed popup back.
 */
package com.netease.permission.ui.popup

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.netease.permission.IdRes
import com.netease.permission.LayoutRes
import com.netease.permission.StyleRes

/**
 * LogOverlayPopup - 顶部悬浮弹窗
 * 展示标题和内容，可延迟显示
 */
class LogOverlayPopup(
    private val activity: Activity?
) : SafePopupWindow(activity) {
    
    private var titleText: String? = null
    private var contentText: String? = null
    
    companion object {
        private const val MSG_AUTO_SHOW = 1000

        /**
         * 创建弹窗
         */
        fun create(activity: Activity?): LogOverlayPopup {
            return LogOverlayPopup(activity)
        }
    }
    
    private lateinit var titleView: TextView
    private lateinit var contentView: TextView
    
    // 初始化内容布局
    private val contentLayout: View =
        LayoutInflater.from(activity).inflate(LayoutRes.overlay, null, false).apply {
            // The !! makes construction throw if the layout lacks the title or content view, while
            // the close view is optional.
            titleView = findViewById<TextView>(IdRes.title)!!
            contentView = findViewById<TextView>(IdRes.content)!!
            findViewById<View>(IdRes.close)?.setOnClickListener{
                dismiss()
            }
        }
    
    init {
        // 设置弹窗属性
        setContentView(contentLayout)
        
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Being neither focusable nor outside-touchable, the popup leaves input outside its bounds
        // to the activity.
        isFocusable = false
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setOutsideTouchable(false)
        
        animationStyle = StyleRes.popup_animation
    }
    
    /**
     * 设置标题和内容
     */
    fun setTexts(title: String?, content: String?) {
        this.titleText = title
        this.contentText = content
        titleView.text = title
        contentView.text = content
    }
    
    /**
     * 显示弹窗
     */
    fun showPopup() {
        if (activity != null && activity.window != null) {
            // Nothing happens when there is no activity or window, and SafePopupWindow catches
            // failures inside showAtLocation.
            showAtLocation(activity.window.decorView, Gravity.TOP, -1, -2)
        }
    }
    
    /**
     * 延迟显示弹窗，delayMillis 不大于 0 时立即显示
     * 如果已经有定时器在运行，会重置定时器
     */
    fun showWithDelay(delayMillis: Long) {
        // Zero or negative delays show at once and leave any already scheduled show pending.
        if (delayMillis > 0) {
            scheduleAutoShow(delayMillis)
        } else {
            showPopup()
        }
    }
    
    /**
     * 隐藏弹窗
     */
    override fun dismiss() {
        autoShowHandler.removeMessages(MSG_AUTO_SHOW)
        if (isShowing) {
            super.dismiss()
        }
    }
    
    /**
     * 安排自动显示
     */
    private fun scheduleAutoShow(delayMillis: Long) {
        // Removing before posting keeps at most one pending show message.
        autoShowHandler.removeMessages(MSG_AUTO_SHOW)
        val message = autoShowHandler.obtainMessage(MSG_AUTO_SHOW)
        autoShowHandler.sendMessageDelayed(message, delayMillis)
    }
    
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the popup must be
     * built on a thread that has one, such as the main thread.
     */
    @SuppressLint("HandlerLeak")
    private val autoShowHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_AUTO_SHOW -> {
                    showPopup()
                }
            }
        }
    }
}
