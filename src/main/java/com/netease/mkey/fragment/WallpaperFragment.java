/*
 * Shows one wallpaper full size in a zoomable PhotoView, with its thumbnail and a progress wheel
 * on top until the full image arrives. newInstance stores the wallpaper in the arguments and
 * onCreate reads it back. onCreateView then binds the views and starts loadImages, which needs
 * both the wallpaper and the bound views. Tapping the photo posts events to toggle the toolbar and
 * bottom bar.
 */
package com.netease.mkey.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.ToggleBottomBarEvent;
import com.netease.mkey.core.ToggleToolbarEvent;
import com.netease.epay.sdk.base.view.ProgressWheelView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class WallpaperFragment extends  BaseProgressFragment {

    @BindView(R.id.photoview)
    PhotoView mPhotoView;

    @BindView(R.id.thumbnail)
    ImageView mThumbView;

    @BindView(R.id.progress)
    ProgressWheelView mProgressWheel;
  
    /**
     * Null if the arguments are missing or hold another type under the wallpaper key.
     */
    private DataStructure.WallpaperCatalog.Wallpaper wallpaper;

    private void loadImages() {
        // Both loads share these options: RGB_565 stores two bytes per pixel instead of four,
        // IN_SAMPLE_INT scales down by a whole-number sample factor, images are cached on disk,
        // and the view keeps its old image while loading.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisk(true)
                .build();
        // The thumbnail loads on its own, without a listener, and stays visible until the full
        // image completes.
        ImageLoader.getInstance().displayImage(wallpaper.thumbUrl, mThumbView, options);
        ImageLoader.getInstance().displayImage(wallpaper.url, mPhotoView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                mProgressWheel.setVisibility(View.VISIBLE);
                mThumbView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mProgressWheel.setVisibility(View.GONE);
                mThumbView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On failure only the wheel is hidden, so the thumbnail remains as the visible
                // image.
                mProgressWheel.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // The loaded fraction is scaled to 0 to 360 for the wheel; for example, 512 of
                // 2048 bytes gives 0.25 times 360, which is 90.
                mProgressWheel.setProgress((int) (((float) current / total) * 360));
            }
        });
    }

    public static WallpaperFragment newInstance(DataStructure.WallpaperCatalog.Wallpaper wallpaper) {
        WallpaperFragment f = new WallpaperFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreate.
        args.putSerializable("wallpaper", wallpaper);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            Serializable serializable = getArguments().getSerializable("wallpaper");
            if (serializable instanceof DataStructure.WallpaperCatalog.Wallpaper) {
                wallpaper = (DataStructure.WallpaperCatalog.Wallpaper) serializable;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        ButterKnife.bind(this, view);
        // Both toggle events are posted on every tap, and the receivers decide what to show.
        mPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                EventBus.getDefault().post(new ToggleToolbarEvent());
                EventBus.getDefault().post(new ToggleBottomBarEvent());
            }
        });

        loadImages();
        return view;
    }
}
