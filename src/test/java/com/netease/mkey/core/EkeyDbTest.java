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
