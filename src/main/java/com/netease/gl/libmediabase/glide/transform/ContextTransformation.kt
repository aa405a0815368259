package com.netease.gl.libmediabase.glide.transform

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * A bitmap transformation bound to a context (for its display metrics); by itself it keeps the
 * bitmap as it is.
 */
open class ContextTransformation(protected val context: Context) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return toTransform
    }

    protected open fun key(): String = javaClass.name

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(key().toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean = other is ContextTransformation && other.key() == key()

    override fun hashCode(): Int = key().hashCode()
}
