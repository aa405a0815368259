/*
 * Shows an image fetched from a URL inside a rounded-corner image view, using a bitmap cache keyed
 * by URL and view size and falling back to a placeholder drawable. setImageUrl loads at once if
 * the view already has a size; otherwise it sets a flag so onLayout loads once layout gives it
 * dimensions. onAttachedToWindow retries when no image is showing yet, and onDetachedFromWindow
 * cancels any download. Results come back through an internal listener, are posted to the view's
 * handler, and are shown only if the URL still matches, then passed on to an optional external
 * listener.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.image.BitmapCache;
import com.netease.epay.sdk.base.image.BitmapDownloader;
import com.netease.epay.sdk.base.image.EpayBitmapUtil;
import com.netease.epay.sdk.base.image.ImageSize;
import com.netease.epay.sdk.base.util.LogUtil;

public class NetLoadImageView extends RoundCornerImage {
    /**
     * Optional external listener that gets every failure and success the downloader reports, even
     * when the bitmap is not displayed.
     */
    private BitmapDownloader.BitmapDownloadListener onLoadImageListener;
    /**
     * Set by setImageUrl while the view has no size; cleared by onLayout just before it loads.
     */
    private boolean isNeedLoadAfterSized;
    private BitmapDownloader bitmapDownloader;
    /**
     * True once a cached or downloaded bitmap is on screen; setImageUrl resets it so a new URL is
     * loaded again on re-attach.
     */
    private boolean hasLoadedImage = false;
    /**
     * Drawable resource id; 0 means the SDK's built-in placeholder is used.
     */
    private int defaultRes;

    public NetLoadImageView(Context context) {
        super(context);
    }

    public NetLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isSized() {
        return getWidth() > 0 && getHeight() > 0;
    }

    private void loadingImage() {
        if (TextUtils.isEmpty(imageUrl)) {
            loadDefault();
            return;
        }
        // The key includes the current width and height, so one URL shown at two sizes gets two
        // cache entries.
        String imageUniqueKey = EpayBitmapUtil.createImageKey(imageUrl, getWidth(), getHeight());
        Bitmap cacheBitmap = BitmapCache.get().get(imageUniqueKey);
        if (cacheBitmap != null) {
            hasLoadedImage = true;
            setImageBitmap(cacheBitmap);

        } else {
            // The placeholder shows while downloading; one downloader is reused, and an existing
            // one gets active() before each start, after any cancel() from detach.
            loadDefault();
            if (bitmapDownloader == null) {
                bitmapDownloader = new BitmapDownloader(getContext());
            } else {
                bitmapDownloader.active();
            }
            bitmapDownloader.start(imageUrl, bitmapDownloadListener, new ImageSize(getWidth(), getHeight()));
        }
    }


    /**
     * Call before setImageUrl so the placeholder shown during loading uses this resource.
     */
    public NetLoadImageView defaultRes(int defaultRes) {
        this.defaultRes = defaultRes;
        return this;
    }

    public void loadDefault() {
        if (defaultRes != 0) {
            setImageResource(defaultRes);
        } else {
            setImageResource(R.drawable.epaysdk_image_defualt_gary);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only loads when nothing is shown yet and the size is known, so the cache key and decode
        // size are real.
        if (!hasLoadedImage && !TextUtils.isEmpty(imageUrl) && isSized()) {
            loadingImage();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bitmapDownloader != null) {
            bitmapDownloader.cancel();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (isNeedLoadAfterSized && isSized()) {
            // Clearing the flag first stops later layout passes from restarting the download.
            isNeedLoadAfterSized = false;
            loadingImage();
        }
    }

    private String imageUrl;

    BitmapDownloader.BitmapDownloadListener bitmapDownloadListener = new BitmapDownloader.BitmapDownloadListener() {
        @Override
        public void onFailed(String msg) {
            // Unlike onSuccess, this is not posted to the handler, so the external listener runs
            // on whatever thread the downloader reports from.
            LogUtil.e("image load failed:" + msg);
            if (onLoadImageListener != null) {
                onLoadImageListener.onFailed(msg);
            }
        }

        @Override
        public void onSuccess(final String url, final Bitmap bitmap) {
            // Without a handler the result is dropped, and the external listener is not told
            // either.
            if (getHandler() == null) {
                return; // handler为空时直接return
            }
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // If setImageUrl switched to another URL meanwhile, the stale bitmap is not
                    // shown, though the external listener still receives it.
                    if (bitmap != null && TextUtils.equals(url, imageUrl)) {
                        hasLoadedImage = true;
                        setImageBitmap(bitmap);
                    }
                    if (onLoadImageListener != null) {
                        onLoadImageListener.onSuccess(url, bitmap);
                    }
                }
            });
        }
    };


    /**
     * Example: called before first layout, width is 0, so the flag is set and the load happens in
     * the first onLayout with real dimensions.
     */
    public NetLoadImageView setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        hasLoadedImage = false;
        if (getWidth() > 0 && getHeight() > 0) {
            loadingImage();
        } else {
            isNeedLoadAfterSized = true;
        }
        return this;
    }


    public NetLoadImageView setOnLoadImageListener(BitmapDownloader.BitmapDownloadListener onLoadImageListener) {
        this.onLoadImageListener = onLoadImageListener;
        return this;
    }
}
