package com.netease.mkey.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.f.a.b.a.e;
import com.f.a.b.d_2;
import com.f.a.b.e_2;
import com.f.a.b.f_2;
import com.netease.mkey.R;
import com.netease.mkey.core.WallpaperConfig;
import com.netease.mkey.ui.base.TitleBarActivity;

/**
 * Grid of wallpaper thumbnails; the list is loaded in the background and then bound to the
 * adapter.
 */
public class WallpaperListActivity extends TitleBarActivity {

    @InjectView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    WallpaperConfig config;

    private void loadImage(ImageView imageView, String url) {
        d_2 options = new e_2()
                .a(true).a(e.IN_SAMPLE_INT)
                .b(true)
                .c(true)
                .a(R.drawable.ic_netease_game).a();
        f_2.a().a(url, imageView, options);
    }

    private void bindConfig(WallpaperConfig config) {
        // A null result leaves the grid without an adapter.
        if (config == null)
            return;
        this.config = config;
        mRecyclerView.setAdapter(new WallpaperListAdapter(this));
    }

    private int columnCount() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width in inches, e.g. 1080 px at 480 dpi gives 2.25, which means 3 columns.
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
        ButterKnife.inject(this);
        initTitle("壁纸");

        mRecyclerView.setHasFixedSize(true);
        // Column count is fixed when the activity is created, from the display width at that
        // moment.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, columnCount()));

        new WallpaperListLoadTask(this).execute();
    }
}
