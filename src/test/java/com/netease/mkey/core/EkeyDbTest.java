/*
 * Tests EkeyDb against its real SQLite file "ekey": login and alias rows, encrypted account and
 * mobile rows, the version 11 schema and its tables, the upgrade from version 10, message queries,
 * alarm upserts and game-feature versions. setUp installs a fixed signature and calls
 * CryptoUtils.init before any store opens, as ScreensTestApp's delegate does, because the store's
 * key comes from that certificate. Each test opens a new EkeyDb and checks results through its
 * API; some also reopen the file directly with SQLiteDatabase to look at raw rows and tables.
 */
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
        // Only the signatures are asked for here; they are replaced before the package is
        // installed.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES);
        info.signatures = new Signature[] { new Signature("30820122300d06092a864886f70d01010105000382010f00") };
        shadowOf(app.getPackageManager()).installPackage(info);
        CryptoUtils.init(app);
    }

    @Test
    public void keepsLoginsAndAliasesAndIsEmptyAtFirst() {
        // An unknown login reads as null, but an unknown alias comes back as an object whose
        // remarkTitle is empty, not null.
        EkeyDb db = new EkeyDb(app).open();
        assertNull(db.getLoginValue("user@example.com"));
        assertEquals("", db.getUrsRemark("user@example.com").remarkTitle);

        db.saveLoginInfo("user@example.com", "token-1");
        db.saveUrsAlias("user@example.com", "main account");
        // The empty alias leaves the earlier one in place, as the next assertions show.
        db.saveUrsAlias("user@example.com", "");
        assertEquals("token-1", db.getLoginValue("user@example.com"));
        assertEquals("main account", db.getUrsRemark("user@example.com").remarkTitle);
        assertNull(db.getLoginValue("other@example.com"));

        // The first delete removes the row and returns true; a second finds nothing and returns
        // false.
        assertTrue(db.deleteLogin("user@example.com"));
        assertFalse(db.deleteLogin("user@example.com"));
        assertNull(db.getLoginValue("user@example.com"));
    }

    @Test
    public void theAccountAndTheMobileNumbersKeepRowsOfTheirOwnStoredEncrypted() {
        EkeyDb db = new EkeyDb(app).open();
        db.saveAccountId("A-1");
        db.saveAccountName("alice");
        db.setMobileNum("138****0000");
        // A synced empty number is skipped, as the sync's other imports are.
        db.setNewMobileNum("");
        assertEquals("A-1", db.getAccountId());
        assertEquals("138****0000", db.getMobileNum());
        // The empty number was skipped, so nothing is stored.
        assertNull(db.getNewMobileNum());
        db.setNewMobileNum("139****1111");
        assertEquals("139****1111", db.getNewMobileNum());
        assertEquals("138****0000", db.getMobileNum());
        // Never set, so it reads null.
        assertNull(db.getLockPassword());

        // Opens the same file read-only to check that none of the plaintext values appear in the
        // config table's value column, which is what shows they are stored encrypted.
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(app.getDatabasePath("ekey").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor rows = sql.rawQuery("SELECT value FROM config WHERE value IN (?, ?, ?)", new String[] {"A-1", "alice", "138****0000"})) {
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void schemaVersion11HasItsTables() {
        new EkeyDb(app).open();
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(app.getDatabasePath("ekey").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Opening sets the schema version to 11.
        assertEquals(11, sql.getVersion());
        HashSet<String> tables = tables(sql);
        for (String t : new String[] {"config", "safety_mark", "balance", "action_time", "msg", "urs_alias", "login", "alarm", "msg_tag_config", "gm_feature"}) {
            assertTrue(t, tables.contains(t));
        }
        sql.close();
    }

    @Test
    public void upgradeFromVersion10AddsTheAliasTable() {
        // Builds a version 10 file holding only the config table, then closes it so EkeyDb can
        // open it and run the upgrade.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("ekey"), null);
        old.execSQL("CREATE TABLE config (`id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `key` TEXT NOT NULL UNIQUE, `value` BLOB NOT NULL)");
        old.setVersion(10);
        assertFalse(tables(old).contains("urs_alias"));
        old.close();

        // Saving and reading an alias works only if the upgrade created urs_alias.
        EkeyDb db = new EkeyDb(app).open();
        db.saveUrsAlias("user@example.com", "kept");
        assertEquals("kept", db.getUrsRemark("user@example.com").remarkTitle);
    }

    @Test
    public void messagesComeNewestFirstUnreadOnlyAndByTag() {
        EkeyDb db = new EkeyDb(app).open();
        java.util.ArrayList<DataStructure.MessageItem> items = new java.util.ArrayList<>();
        // Four messages: state 1 marks the one titled read, and the one tagged news is the only
        // one outside game.
        items.add(message("old", "game", 100L, 0));
        items.add(message("new", "game", 300L, 0));
        items.add(message("read", "game", 400L, 1));
        items.add(message("other", "news", 200L, 0));
        db.insertMessages(items);

        // Unread game messages, newest first: times 300 and 100; the read one at 400 and the news
        // one are left out.
        java.util.ArrayList<Long> unread = db.queryMessageIds("game", 10);
        assertEquals(2, unread.size());
        assertEquals("new", db.getMessage(unread.get(0)).title);
        assertEquals("old", db.getMessage(unread.get(1)).title);
        // With a null tag and a limit of 1, only one id comes back.
        assertEquals(1, db.queryMessageIds(null, 1).size());
        // This query includes read messages, so the newest overall, at time 400, comes first.
        assertEquals("read", db.getMessage(db.queryMessageIdsByTag(0, 1, null).get(0)).title);
        assertEquals(1, db.queryMessageIdsByTag(0, 10, "news").size());
        // The empty tag (all messages) has a built-in config; another missing tag has none.
        assertEquals("", db.getTagConfig("").first);
        assertNull(db.getTagConfig("missing"));
    }

    @Test
    public void alarmsKeepOneRowPerEventListFromAStartTimeAndExpire() {
        EkeyDb db = new EkeyDb(app).open();
        // One day ahead: 86,400,000 ms.
        long far = System.currentTimeMillis() + 86400000L;
        // The arguments are type, group, event id, a text, start, a second time, expiry, status
        // and one more value; the same event id updates the same row.
        long first = db.upsertAlarm("web", "g1", "ev1", "t", 500, 2000, far, "first", null);
        // The same event moves its row: same id, new times and text.
        assertEquals(first, db.upsertAlarm("web", "g1", "ev1", "t", 600, 3000, far, "moved", null));
        long relative = db.upsertAlarm("game_activity", "g2", "ev2", "t", 0, 1000, far, "other", null);
        // An expiry of 1 ms after the epoch is long past, so deleteExpiredAlarms removes this row.
        long expired = db.upsertAlarm("web", "g2", "ev3", "t", 0, 100, 1, "old", null);

        // From 1000, the rows whose second time is 1000 and 3000 come back and the one with 100
        // does not; the row starting at 0 comes before the one starting at 600.
        java.util.ArrayList<DataStructure.EventAlarmRecord> from1000 = db.queryAlarms(null, null, 1000);
        assertEquals(2, from1000.size());
        assertEquals(relative, from1000.get(0).groupId);
        assertEquals(first, from1000.get(1).groupId);
        java.util.ArrayList<DataStructure.EventAlarmRecord> g1 = db.queryAlarms(null, "g1", 0);
        assertEquals(1, g1.size());
        assertEquals("moved", g1.get(0).status);
        assertEquals(600, g1.get(0).startTime);
        // Still there before deletion, when queried from 0.
        assertEquals(expired, db.queryAlarms("web", "g2", 0).get(0).groupId);
        // Finds the moved row by its new status and start time.
        assertEquals(1, db.findAlarms("web", "moved", 600).size());

        db.deleteExpiredAlarms();
        assertNull(db.getAlarmByEventId("ev3"));
        // The group passed to upsertAlarm comes back as desc.
        assertEquals("g1", db.getAlarm(first).desc);
    }

    @Test
    public void gameFeaturesShowAgainOnlyForANewerVersion() {
        EkeyDb db = new EkeyDb(app).open();
        // A feature never saved reads as version -1.
        assertEquals(-1, db.getFeatureVersion("f1", "g1"));
        db.saveFeature("f1", "g1", 2, true);
        db.saveFeature("f1", "g1", 2, false);
        db.saveFeature("f1", "g1", 2, true);
        // After being hidden at version 2, saving version 2 as shown again does not bring it back.
        assertFalse(db.isFeatureShown("f1", "g1"));
        // A newer version shows it again.
        db.saveFeature("f1", "g1", 3, true);
        db.saveFeature("f1", "g2", 5, true);
        assertTrue(db.isFeatureShown("f1", "g1"));
        assertTrue(db.hasShownFeatureForProduct("g1"));

        // Hiding below a version lifts the hidden rows to it and leaves newer ones shown.
        db.hideFeatureBelowVersion("f1", 4);
        assertFalse(db.isFeatureShown("f1", "g1"));
        // g1 was at 3, below 4, so it is hidden and raised to 4; g2 at 5 is left as it was.
        assertEquals(4, db.getFeatureVersion("f1", "g1"));
        assertFalse(db.hasShownFeatureForProduct("g1"));
        assertTrue(db.isFeatureShown("f1", "g2"));
        assertEquals(5, db.getFeatureVersion("f1", "g2"));
    }

    /**
     * Every field is fixed except title, tag, time and state, which the message tests vary.
     */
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

    /**
     * Reads table names from sqlite_master; the caller still owns and closes the connection.
     */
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
