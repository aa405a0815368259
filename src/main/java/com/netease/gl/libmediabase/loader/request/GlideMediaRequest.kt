/*
 * Implements the loader on a MediaRequest subclass, so each loader call configures this same
 * request, starts loading, and returns the request itself. A request is built from either a View
 * or a FragmentActivity.
 */
package com.netease.gl.libmediabase.loader.request

import android.graphics.Bitmap
import android.util.Pair
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.netease.gl.libmediabase.glide.transform.ContextTransformation
import com.netease.gl.libmediabase.glide.transform.RadiusTransformation
import com.netease.gl.libmediabase.loader.MediaLoader

class GlideMediaRequest : MediaRequest, MediaLoader {

    constructor(view: View) : super(view)

    constructor(fragment: FragmentActivity) : super(fragment)

    override fun transformBitmap(res: Bitmap, radius: Int): MediaRequest {
        // Passes the three transformations in a single call, in this order: CenterCrop first, then the
        // corner radius, then the context transformation.
        setTransformations(CenterCrop(), RadiusTransformation(context, radius), ContextTransformation(context))
        load(res)
        return this
    }

    override fun loadVideoFrame(mediaPath: String?, position: Long, width: Int?, height: Int?): MediaRequest {
        // The override size is set only when both width and height are non-null. If either is
        // null, no size is set.
        width?.let {
            height?.let {
                setOverrideSize(Pair(width, height))
            }
        }

        setAsBitmap()
        // The position is multiplied by 1000 before it is passed on, so position 5 becomes 5000.
        frame(position*1000)
        useVideoFrame()
        // A null path becomes an empty string through orEmpty.
        load(mediaPath.orEmpty())
        return this
    }
}
