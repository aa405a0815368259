/*
 * Loads the image at a URL into an ImageView as a Drawable through Glide, with the request tied to
 * the given activity's lifecycle.
 */
package com.netease.mkey.widget;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class ImageLoader {

    public static final void loadImage(Activity activity, ImageView imageView, String url) {
        RequestBuilder<Drawable> options =  Glide.with(activity).asDrawable();
        options.load(url);
        options.into(imageView);
    }

}
