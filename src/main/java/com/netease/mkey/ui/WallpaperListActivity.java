/*
 * Shows a wallpaper group as a grid in a recycler view. onCreate binds the view, picks a column
 * count from the screen's physical width and starts WallpaperListLoadTask. bindConfig stores a
 * non-null group and installs a new adapter, and loadImage displays a url in an ImageView with
 * memory and disk caching.
 */
package com.netease.mkey.ui;

import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import butterknife.BindView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.ui.base.BaseActivity2;

public class WallpaperListActivity extends BaseActivity2 {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    DataStructure.WallpaperCatalog.WallpaperGroup config;

    /**
     * Resetting the view first and showing the placeholder drawable while loading keeps a reused
     * ImageView from showing its previous picture.
     */
    void loadImage(ImageView imageView, String url) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.ic_netease_game).build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * A null group leaves the existing config and adapter untouched.
     */
    void bindConfig(DataStructure.WallpaperCatalog.WallpaperGroup config) {
        if (config == null)
            return;
        this.config = config;
        mRecyclerView.setAdapter(new WallpaperListAdapter(this));
    }

    /**
     * Width in inches is pixels divided by dpi; e.g. 1080 px at 480 dpi gives 2.25 inches and 3
     * columns, while under 2 inches gives 2 and 5 inches or more gives 5.
     */
    private int columnCount() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        double screenWidthInches = (double) metrics.widthPixels / metrics.densityDpi;
        if (screenWidthInches < 2.0) {
            return 2;
        } else if (screenWidthInches < 3.0) {
            return 3;
        } else if (screenWidthInches < 5.0) {
            return 4;
        } else {
            return 5;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_list);
        WallpaperListActivity$$ViewInjector.inject(this, getWindow().getDecorView());
        setTitleText("壁纸");

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, columnCount()));

        new WallpaperListLoadTask(this).execute();
    }
}
