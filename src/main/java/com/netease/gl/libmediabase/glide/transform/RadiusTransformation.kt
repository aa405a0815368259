package com.netease.gl.libmediabase.glide.transform

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.TransformationUtils

/**
 * Rounds the bitmap's corners by the radius, in dp.
 */
class RadiusTransformation(context: Context, private val radius: Int) : ContextTransformation(context) {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val radiusPx = (radius * context.resources.displayMetrics.density + 0.5f).toInt()
        return TransformationUtils.roundedCorners(pool, toTransform, radiusPx)
    }

    override fun key(): String = javaClass.name + radius
}
