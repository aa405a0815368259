/*
 * Displays one wallpaper in a PhotoView, with a progress wheel for the loading image. onCreateView
 * inflates the layout, injects both views and starts loading the image whose url newInstance
 * stored in the arguments. The load callbacks toggle the wheel: the one given only the uri and
 * view shows it, and those given a failure reason or a bitmap hide it, while the progress callback
 * turns bytes into degrees.
 */
package com.netease.mkey.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.f.a.b.a.e;
import com.f.a.b.d_2;
import com.f.a.b.e_2;
import com.f.a.b.f_2;
import com.netease.mkey.R;
import com.netease.mkey.core.WallpaperItem;
import com.netease.mkey.ui.base.BaseFragment;
import com.netease.mkey.view.ProgressWheel;

import uk.co.senab.photoview.PhotoView;

public class WallpaperFragment extends BaseFragment {

    @InjectView(R.id.photoview)
    PhotoView mPhotoView;
    @InjectView(R.id.progress)
    ProgressWheel mProgressWheel;

    private WallpaperItem wallpaper;

    /**
     * The item is set on the field and its url is also kept in the arguments, so a fragment the
     * system recreates can still load the image.
     */
    public static WallpaperFragment newInstance(WallpaperItem wallpaper) {
        WallpaperFragment fragment = new WallpaperFragment();
        fragment.wallpaper = wallpaper;
        Bundle args = new Bundle();
        args.putString("url", wallpaper.url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes to both injected views from its callbacks, so it must run after injection.
     */
    private void loadImage() {
        d_2 options = new e_2().a(false)
                .a(Bitmap.Config.RGB_565).a(e.IN_SAMPLE_INT).c(true)
                .a();
        f_2.a().a(getArguments().getString("url"), mPhotoView, options,
                new com.f.a.b.f.a_2() {

                    @Override
                    public void a(String uri, View view) {
                        mProgressWheel.setVisibility(View.VISIBLE);
                    }

                    // A failure hides the wheel just as a finished load does, so it never stays on
                    // screen after a load ends.
                    @Override
                    public void a(String uri, View view,
                            com.f.a.b.a.b_2 failReason) {
                        mProgressWheel.setVisibility(View.GONE);
                    }

                    @Override
                    public void a(String uri, View view,
                            Bitmap loadedImage) {
                        mProgressWheel.setVisibility(View.GONE);
                    }

                    @Override
                    public void b(String uri, View view) {

                    }

                }, new com.f.a.b.f.b_2() {

                    // For example, 512 of 2048 gives 0.25 × 360 = 90 degrees; a total of zero
                    // makes the float division infinite or NaN, which the int cast turns into
                    // Integer.MAX_VALUE or 0.
                    @Override
                    public void a(String imageUri, View view,
                            int current, int total) {
                        // Progress is mapped onto a full circle of 360 degrees.
                        mProgressWheel.setProgress((int) (((float) current)
                                / ((float) total) * 360));
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper, container,
                false);
        // Must come before loadImage, whose callbacks use mPhotoView and mProgressWheel.
        ButterKnife.inject(this, view);

        loadImage();
        return view;
    }
}
