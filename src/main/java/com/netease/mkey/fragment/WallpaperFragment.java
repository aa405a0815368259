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
import com.netease.mkey.view.ProgressWheel;

import java.io.Serializable;

import uk.co.senab.photoview.PhotoView;

public class WallpaperFragment extends  BaseProgressFragment {

    @BindView(R.id.photoview)
    PhotoView mPhotoView;

    @BindView(R.id.thumbnail)
    ImageView mThumbView;

    @BindView(R.id.progress)
    ProgressWheel mProgressWheel;
  
    private DataStructure.WallpaperCatalog.Wallpaper wallpaper;

    private void loadImages() {
        // RGB_565 and in-sample decoding keep large wallpapers small in memory, with no alpha
        // channel.
        g.k.a.b.c options = new g.k.a.b.c.b()
                .z(false).t(Bitmap.Config.RGB_565)
                .y(g.k.a.b.j.d.IN_SAMPLE_INT)
                .w(true)
                .u();
        // The thumbnail shows first as a placeholder until the full image finishes loading.
        g.k.a.b.d.h().c(wallpaper.thumbUrl, mThumbView, options);
        g.k.a.b.d.h().d(wallpaper.url, mPhotoView, options, new g.k.a.b.o.a() {
            @Override
            public void a(String imageUri, View view) {
                mProgressWheel.setVisibility(View.VISIBLE);
                mThumbView.setVisibility(View.VISIBLE);
            }

            @Override
            public void b(String imageUri, View view, Bitmap loadedImage) {
                mProgressWheel.setVisibility(View.GONE);
                // The thumbnail is hidden only on success; on failure it stays visible as the best
                // image available.
                mThumbView.setVisibility(View.GONE);
            }

            @Override
            public void c(String imageUri, View view, g.k.a.b.j.b failReason) {
                mProgressWheel.setVisibility(View.GONE);
            }

            @Override
            public void d(String imageUri, View view) {

            }
        }, new g.k.a.b.o.b() {
            @Override
            public void a(String imageUri, View view, int current, int total) {
                // Maps the download fraction to the wheel's 0 to 360 range, e.g. 512 of 1024 bytes
                // gives 180.
                mProgressWheel.setProgress((int) (((float) current / total) * 360));
            }
        });
    }

    public static WallpaperFragment newInstance(DataStructure.WallpaperCatalog.Wallpaper wallpaper) {
        WallpaperFragment f = new WallpaperFragment();
        Bundle args = new Bundle();
        args.putSerializable("wallpaper", wallpaper);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // wallpaper stays null when the arguments are missing or hold another type, and loadImages
        // reads it without a check.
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
        // A tap on the photo toggles both the toolbar and the bottom bar, for a full-screen view.
        mPhotoView.setOnPhotoTapListener(new uk.co.senab.photoview.d.f_2() {
            @Override
            public void a(View view, float x, float y) {
                org.greenrobot.eventbus.c.c().l(new ToggleToolbarEvent());
                org.greenrobot.eventbus.c.c().l(new ToggleBottomBarEvent());
            }
        });

        loadImages();
        return view;
    }
}
