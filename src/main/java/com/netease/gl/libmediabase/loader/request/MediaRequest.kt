package com.netease.gl.libmediabase.loader.request

import android.content.Context
import android.graphics.Bitmap
import android.util.Pair
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.VideoDecoder
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

/**
 * One Glide load, set up step by step (what to load, as a bitmap, which video frame, size and
 * transformations) and started by intoView or intoTarget.
 */
open class MediaRequest {
    private val requestManager: RequestManager
    val context: Context
    private var model: Any? = null
    private var asBitmap = false
    private var frameMicros: Long? = null
    private var videoFrame = false
    private var overrideSize: Pair<Int, Int>? = null
    private var transformations: Array<out Transformation<Bitmap>> = emptyArray()

    constructor(view: View) {
        requestManager = Glide.with(view)
        context = view.context
    }

    constructor(activity: FragmentActivity) {
        requestManager = Glide.with(activity)
        context = activity
    }

    fun load(model: Any) {
        this.model = model
    }

    fun setAsBitmap() {
        asBitmap = true
    }

    /** The video frame at this time, in microseconds. */
    fun frame(micros: Long) {
        frameMicros = micros
    }

    /** Takes the video frame closest to the time set by frame. */
    fun useVideoFrame() {
        videoFrame = true
    }

    fun setOverrideSize(size: Pair<Int, Int>) {
        overrideSize = size
    }

    fun setTransformations(vararg transformations: Transformation<Bitmap>) {
        this.transformations = transformations
    }

    fun intoView(view: ImageView) {
        if (asBitmap) bitmapRequest().into(view) else requestManager.load(model).apply(options()).into(view)
    }

    fun intoTarget(target: Target<Bitmap>) {
        bitmapRequest().into(target)
    }

    private fun bitmapRequest(): RequestBuilder<Bitmap> {
        return requestManager.asBitmap().load(model).apply(options())
    }

    private fun options(): RequestOptions {
        var options = RequestOptions()
        frameMicros?.let { options = options.frame(it) }
        if (videoFrame) {
            options = options.set(VideoDecoder.FRAME_OPTION, android.media.MediaMetadataRetriever.OPTION_CLOSEST)
        }
        overrideSize?.let { options = options.override(it.first, it.second) }
        if (transformations.isNotEmpty()) {
            options = options.transform(*transformations)
        }
        return options
    }
}
