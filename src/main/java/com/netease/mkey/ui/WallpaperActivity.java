/*
 * Shows one group of wallpapers full screen in a swipeable pager and lets the user save, share or
 * set as the current image. onCreate reads the group as JSON and a start index from the launching
 * intent, finishing at once if either is missing or the index is out of range, then binds the
 * views, sets the title and builds the pager. The pager listener keeps currentIndex in step with
 * the visible page. All three action handlers read the image for that index from the image
 * loader's disk cache, so they only work once that image is cached.
 */
package com.netease.mkey.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.ui.base.BaseActivity2;
import com.netease.mkey.widget.CommonUtils;
import com.netease.mkey.widget.IntentUtils;
import com.netease.mkey.widget.TaskRunner;
import com.netease.mkey.widget.TextActionProvider;

import java.io.File;
import java.io.IOException;

public class WallpaperActivity extends BaseActivity2 {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    private TextActionProvider editActionProvider;

    /**
     * Parsed in onCreate and null until then, which updateTitle checks for.
     */
    DataStructure.WallpaperCatalog.WallpaperGroup config;
    /**
     * Zero-based position of the page on screen; starts as the intent's index, is updated by the
     * pager listener, and each action handler indexes config.wallpapers with it.
     */
    int currentIndex;

    /**
     * setCurrentItem runs before the listener is attached, so the first page is not reported to
     * onPageSelected; the offscreen limit of 2 keeps two pages on each side of the current one
     * alive while swiping.
     */
    private void setupPager(ViewPager pager, int itemIndex) {
        pager.setAdapter(new WallpaperPagerAdapter(this, getSupportFragmentManager()));
        pager.setCurrentItem(itemIndex);
        pager.setOffscreenPageLimit(2);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                updateTitle(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Shows a one-based position, the total and the name, e.g. position 2 in a group of 5 gives
     * "(3/5)  " followed by that wallpaper's name; a null config or a position outside the list
     * leaves the title as it was.
     */
    private void updateTitle(int position) {
        if (config != null && position >= 0 && position < config.wallpapers.size()) {
            setTitle(String.format("(%d/%d)  %s", position + 1, config.wallpapers.size(),
                    config.wallpapers.get(position).name));
        }
    }

    /**
     * Copies the cached file for the current wallpaper to a sibling with ".jpg" appended in the
     * same cache directory and returns TaskRunner's uri for that copy; returns null when the image
     * is not cached yet or the copy throws, and both callers then show a message and stop.
     */
    private Uri prepareUri() {
        File file = DiskCacheUtils.findInCache(config.wallpapers.get(currentIndex).url, ImageLoader.getInstance().getDiskCache());
        if (file == null)
            return null;
        File jpgFile = new File(file.getParent(), file.getName() + ".jpg");
        try {
            TaskRunner.copyFile(file, jpgFile);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        String absolutePath = jpgFile.getAbsolutePath();
        Uri uri = TaskRunner.getUri(getApplicationContext(), absolutePath);
        return uri;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_wallpaper);
        // Runs after setContentView because the injector finds the views by id in the decor view.
        WallpaperActivity$$ViewInjector.inject(this, getWindow().getDecorView());

        String data = getIntent().getStringExtra("config");
        currentIndex = getIntent().getIntExtra("current_index", -1);
        // A missing index defaults to -1, so a launch lacking either extra ends here.
        if (data == null || currentIndex < 0) {
            finish();
            return;
        }
        config = CommonUtils.fromJsonString(data,
                DataStructure.WallpaperCatalog.WallpaperGroup.class);
        // The group from getCompat replaces the parsed one, and the check below covers a null
        // result and an index past the end of its list.
        config = config.getCompat();
        if (config == null || currentIndex < 0
                || currentIndex >= config.wallpapers.size()) {
            finish();
            return;
        }
        // Needed here because the pager listener does not fire for the first page.
        updateTitle(currentIndex);
        setSupportActionBar(mToolbar);

        // The up arrow enabled here is handled in onOptionsItemSelected by finishing the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupPager(mViewPager, currentIndex);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wallpaper, menu);
        MenuItem editAction = menu.findItem(R.id.edit);
        // The menu's edit item must carry a TextActionProvider, or this cast throws.
        editActionProvider = (TextActionProvider) MenuItemCompat
                .getActionProvider(editAction);
        editActionProvider.setText("编辑");
        editActionProvider.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.save_container)
    void onSaveClicked() {
        File file = DiskCacheUtils.findInCache(config.wallpapers.get(currentIndex).url,
                ImageLoader.getInstance().getDiskCache());
        if (file == null) {
            showMessage("壁纸加载中，请稍后...");
            return;
        }
        try {
            String filename = config.game + "_" + config.wallpapers.get(currentIndex).name + ".jpg";
            File saveDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), getPackageName() + File.separator + "downloads" + File.separator + "wallpaper");
            File saveFile = new File(saveDir, filename);
            saveFile.getParentFile().mkdirs();
            TaskRunner.copyFile(file, saveFile);
            showMessage(String.format("已保存至：%s", saveDir.getPath()));
        } catch (IOException e) {
            e.printStackTrace();
            showMessage("保存失败！");
        }
    }

    @OnClick(R.id.share_container)
    void onShareClicked() {
        Uri uri = prepareUri();
        if (uri == null) {
            showMessage("壁纸加载中，请稍后...");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        if (!IntentUtils.startChooser(this, this, "分享", intent, true)) {
            showMessage("没有应用可以处理该请求");
        }
    }

    @OnClick(R.id.set_as_container)
    void onSetAsClicked() {
        Uri uri = prepareUri();
        if (uri == null) {
            showMessage("壁纸加载中，请稍后...");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("mimeType", "image/*");
        // The app taking the image reads it through the file provider's uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!IntentUtils.startChooser(this, this, "设为", intent, true)) {
            showMessage("没有应用可以处理该请求");
        }
    }
}
