package com.netease.gl.libmediabase.image

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.netease.gl.libmediabase.loader.MediaLoader
import com.netease.gl.libmediabase.loader.request.GlideMediaRequest

/**
 * Where a media load starts: bound to a screen or to a view, whose life ends the load.
 */
object MediaImageLoader {

    @JvmStatic
    fun withContext(activity: FragmentActivity): MediaLoader = GlideMediaRequest(activity)

    @JvmStatic
    fun withView(view: View): MediaLoader = GlideMediaRequest(view)
}
