/*
 * Declares two operations that each return a MediaRequest: loading one frame of a video at a
 * position, and transforming a bitmap with a corner radius.
 */
package com.netease.gl.libmediabase.loader

import android.graphics.Bitmap
import com.netease.gl.libmediabase.loader.request.MediaRequest

interface MediaLoader {

    fun loadVideoFrame(mediaPath: String? , position : Long, width:Int? , height : Int?): MediaRequest

    fun transformBitmap(res: Bitmap, radius:Int): MediaRequest
}
