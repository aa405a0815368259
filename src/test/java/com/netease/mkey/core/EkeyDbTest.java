package com.netease.mkey.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class EkeyDbTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The store's master key comes from the app's signing certificate.
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES);
        info.signatures = new Signature[] { new Signature("30820122300d06092a864886f70d01010105000382010f00") };
        shadowOf(app.getPackageManager()).installPackage(info);
        CryptoUtils.init(app);
    }

    @Test
    public void keepsLoginsAndAliasesAndIsEmptyAtFirst() {
        EkeyDb db = new EkeyDb(app).open();
        assertNull(db.getLoginValue("user@example.com"));
        assertEquals("", db.getUrsRemark("user@example.com").remarkTitle);

        db.saveLoginInfo("user@example.com", "token-1");
        db.saveUrsAlias("user@example.com", "main account");
        db.saveUrsAlias("user@example.com", "");
        assertEquals("token-1", db.getLoginValue("user@example.com"));
        assertEquals("main account", db.getUrsRemark("user@example.com").remarkTitle);
        assertNull(db.getLoginValue("other@example.com"));

        assertTrue(db.deleteLogin("user@example.com"));
        assertFalse(db.deleteLogin("user@example.com"));
        assertNull(db.getLoginValue("user@example.com"));
    }

    @Test
    public void schemaVersion11HasItsTables() {
        new EkeyDb(app).open();
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(app.getDatabasePath("ekey").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(11, sql.getVersion());
        HashSet<String> tables = tables(sql);
        for (String t : new String[] {"config", "safety_mark", "balance", "action_time", "msg", "urs_alias", "login", "alarm", "msg_tag_config", "gm_feature"}) {
            assertTrue(t, tables.contains(t));
        }
        sql.close();
    }

    @Test
    public void upgradeFromVersion10AddsTheAliasTable() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("ekey"), null);
        old.execSQL("CREATE TABLE config (`id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `key` TEXT NOT NULL UNIQUE, `value` BLOB NOT NULL)");
        old.setVersion(10);
        assertFalse(tables(old).contains("urs_alias"));
        old.close();

        EkeyDb db = new EkeyDb(app).open();
        db.saveUrsAlias("user@example.com", "kept");
        assertEquals("kept", db.getUrsRemark("user@example.com").remarkTitle);
    }

    @Test
    public void messagesComeNewestFirstUnreadOnlyAndByTag() {
        EkeyDb db = new EkeyDb(app).open();
        java.util.ArrayList<DataStructure.MessageItem> items = new java.util.ArrayList<>();
        items.add(message("old", "game", 100L, 0));
        items.add(message("new", "game", 300L, 0));
        items.add(message("read", "game", 400L, 1));
        items.add(message("other", "news", 200L, 0));
        db.insertMessages(items);

        java.util.ArrayList<Long> unread = db.queryMessageIds("game", 10);
        assertEquals(2, unread.size());
        assertEquals("new", db.getMessage(unread.get(0)).title);
        assertEquals("old", db.getMessage(unread.get(1)).title);
        assertEquals(1, db.queryMessageIds(null, 1).size());
        assertEquals("read", db.getMessage(db.queryMessageIdsByTag(0, 1, null).get(0)).title);
        assertEquals(1, db.queryMessageIdsByTag(0, 10, "news").size());
        // The empty tag (all messages) has a built-in config; another missing tag has none.
        assertEquals("", db.getTagConfig("").first);
        assertNull(db.getTagConfig("missing"));
    }

    private static DataStructure.MessageItem message(String title, String tag, long time, int state) {
        DataStructure.MessageItem m = new DataStructure.MessageItem();
        m.type = 2;
        m.target = "t";
        m.contentType = 1;
        m.title = title;
        m.intro = "intro";
        m.content = "content of " + title;
        m.tag = tag;
        m.time = time;
        m.state = state;
        return m;
    }

    private static HashSet<String> tables(SQLiteDatabase sql) {
        HashSet<String> names = new HashSet<>();
        Cursor c = sql.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[] {"table"});
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }
}
