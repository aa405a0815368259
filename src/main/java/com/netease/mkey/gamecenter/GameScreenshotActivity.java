/*
 * Full-screen pager of an app's screenshots, opened with the app info and a starting index in the
 * intent extras. onCreate reads those extras and then runs setupStatusBar, readScreenSize and
 * setupViews in that order, because setupViews needs the pager, the screen edges and the index
 * already set. Each page loads its preview image through an ImageLoader on the shared
 * remote-content cache. A row of indicator dots, one per screenshot, follows the selected page.
 * Tapping any image leaves the screen with a custom exit animation.
 */
package com.netease.mkey.gamecenter;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.image2.BasePagerAdapter;

import com.netease.mkey.R;
import com.netease.mkey.gamecenter.cache.ImageLoader;

public class GameScreenshotActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Acts only on bitmaps, making the image visible and filling it; hide and resource requests
     * are ignored.
     */
    private class GameScreenshotCallback extends ImageLoader.ImageLoadCallback {

        public GameScreenshotCallback(ImageLoader loader) {
            loader.super();
        }

        @Override
        public void hideImage(ImageView imageView, Object cookie) {
        }

        @Override
        public void showBitmap(ImageView imageView, Bitmap resource, Object cookie) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(resource);
        }


        @Override
        public void showResource(ImageView imageView, int resourceId, Object cookie) {
        }
    }

    private DataStructure.AppInfo appInfo;
    private ViewPager viewPager;
    private ImageLoader imageLoader;
    private GameScreenshotCallback loadCallback;
    /**
     * Smaller and larger display dimensions, passed to every page load as the target size.
     */
    private int shortEdge;
    private int longEdge;
    private int currentIndex = 0;

    // Hides the action bar and paints the status bar dark.
    private void setupStatusBar() {
        getSupportActionBar().hide();
        // Status bar colour and the system-bar background flag need API 21, so older devices keep
        // the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(getResources().getColor(R.color.gamecenter__dark));
        }
    }

    private void readScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The result does not depend on orientation: a 1920x1080 display in landscape still gives
        // shortEdge 1080 and longEdge 1920.
        shortEdge = Math.min(dm.widthPixels, dm.heightPixels);
        longEdge = Math.max(dm.widthPixels, dm.heightPixels);
    }

    @SuppressWarnings("deprecation")
    private void setupViews() {
        // Uses the same remoteContent cache preset and GameCenterCache.memoryCache as the other game
        // center screens.
        imageLoader = new ImageLoader(
                this,
                CacheConfig.Caches.remoteContent.name,
                CacheConfig.Caches.remoteContent.version,
                CacheConfig.Caches.remoteContent.sizeLimit,
                GameCenterCache.memoryCache);
        loadCallback = new GameScreenshotCallback(imageLoader);
        viewPager.setAdapter(new BasePagerAdapter() {

            @Override
            public int getCount() {
                // One page per screenshot, so an empty list gives an empty pager.
                return appInfo.screenshots.size();
            }

            @Override
            public View createView(ViewGroup container, int position) {
                View view = ViewGroup.inflate(GameScreenshotActivity.this, R.layout.gamecenter__screenshot_item, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.gamecenter__app_screenshot);
                String screenshotUrl = appInfo.screenshots.get(position).previewUrl;
                // Loads this page's preview URL with the screen edges as the target size, and the
                // callback shows the bitmap when it arrives.
                imageLoader.loadImage(imageView, screenshotUrl, shortEdge, longEdge, loadCallback);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any tap on the image closes the viewer through onBackPressed, so the
                        // custom exit animation is applied there too.
                        onBackPressed();
                    }
                });
                return view;
            }

        });
        // Called after the adapter is set, so the requested start page exists; the page listener
        // is not attached yet, so no dot update fires here.
        viewPager.setCurrentItem(currentIndex);
        final LinearLayout indicators =
                (LinearLayout) findViewById(R.id.gamecenter__screenshot_landscape_indicators);
        final LayoutInflater inflater = getLayoutInflater();
        // Inflates one indicator per screenshot into the row, so child i matches page i, and then
        // switches on the dot at currentIndex by hand.
        for (int i = 0; i < appInfo.screenshots.size(); ++i) {
            inflater.inflate(R.layout.gamecenter__app_screenshot_indicator, indicators);
        }
        ((ImageView) (indicators.getChildAt(currentIndex))
                .findViewById(R.id.gamecenter__screenshot_landscape_indicator))
                .setImageResource(R.drawable.gamecenter__app_screenshot_indicator_on);

        // Only onPageSelected acts. It redraws every dot so that just the selected one is on; for
        // example, moving to page 2 of 4 turns dot 2 on and dots 0, 1 and 3 off.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < appInfo.screenshots.size(); ++i) {
                    int drawable = i == position ? R.drawable.gamecenter__app_screenshot_indicator_on
                            : R.drawable.gamecenter__app_screenshot_indicator_off;
                    ((ImageView) (indicators.getChildAt(i))
                            .findViewById(R.id.gamecenter__screenshot_landscape_indicator))
                            .setImageResource(drawable);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed has begun finishing, so the stay and out animations
        // replace the default exit transition.
        overridePendingTransition(R.anim.gamecenter__screenshot_stay, R.anim.gamecenter__screenshot_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Without extras there is nothing to show, so the screen closes before any view setup.
        if (bundle == null) {
            finish();
            return;
        }
        // Bundle.getInt returns 0 for a missing key, which opens on the first screenshot.
        currentIndex = bundle.getInt("screenshot_index");
        appInfo = (DataStructure.AppInfo) bundle.getSerializable("app_info");
        setContentView(R.layout.gamecenter__game_screenshot);
        viewPager = (ViewPager) findViewById(R.id.gamecenter__screenshot_landscape);

        setupStatusBar();
        readScreenSize();
        setupViews();
    }

}
