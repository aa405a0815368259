package com.netease.mkey.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.netease.mkey.R;
import com.netease.mkey.activity.ScreensTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

// Job 20: the game centre lists the games of the cached configuration, one page a category.
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class GameCenterListTest {
    @Test
    public void categoryPageListsItsGamesThatAreNotInstalled() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        Application app = RuntimeEnvironment.getApplication();
        // as the app's start does (MkeyApp)
        com.netease.mkey.util.ImageLoader.init(app);
        GameCenterCacheTest.putCachedInfo(app, "{\"version\":\"7\",\"applications\":["
            + "{\"id\":\"a\",\"name\":\"Game A\",\"package\":\"p.a\",\"category\":\"games\",\"download_url\":\"http://127.0.0.1/a.apk\",\"screen_shots\":[]},"
            + "{\"id\":\"b\",\"name\":\"Game B\",\"package\":\"p.b\",\"category\":\"other\",\"download_url\":\"http://127.0.0.1/b.apk\",\"screen_shots\":[]}],"
            + "\"game_tools\":[],\"recommended_applications\":[],\"metadata\":{\"categories\":[{\"id\":\"games\","
            + "\"name\":\"Games\",\"sections\":[{\"id\":\"applications\",\"name\":\"All games\"}]}]}}");

        GameCenterActivity2 activity = Robolectric.buildActivity(GameCenterActivity2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = activity.findViewById(R.id.gamecenter__tabs);
        assertEquals(1, tabs.getTabCount());
        assertEquals("Games", tabs.getTabAt(0).getText().toString());
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // the section's header, then the one game of the category
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder game = list.findViewHolderForAdapterPosition(1);
        assertEquals("Game A", ((TextView) game.itemView.findViewById(R.id.title)).getText().toString());
    }
}
