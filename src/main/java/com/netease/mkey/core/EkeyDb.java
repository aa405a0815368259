/*
 * Keeps the app's persistent state in one SQLite database: a key/value config table plus tables
 * for messages, logins, alarms, per-product feature flags, account remarks, balances, safety
 * marks, action times and message tag settings. The nested SQLiteOpenHelper builds the schema on
 * first open and migrates it step by step from older schema versions. open() must run before
 * nearly every other instance method, since they all go through the database field it sets. Most
 * sensitive values are AES-encrypted and Base64-encoded with a key derived from the package name
 * and a CryptoUtils key. Per-account row keys are salted MD5 digests, encrypted the same way, and
 * config row names come mostly from the StringDecoder built in the constructor.
 */
package com.netease.mkey.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.mkey.AppConfig2;
import com.netease.mkey.crash.CrashReporter;
import com.netease.mkey.h5.H5Config;
import com.netease.mkey.loghub.LogHub;
import com.netease.mkey.sync.SyncStateException;
import com.netease.mkey.util.JsonUtil;
import com.netease.mkey.widget.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EkeyDb {

    /**
     * Statements for the msg table, run in array order both on create and on upgrade from version
     * 5 or lower. The CREATE lacks the later columns, so the ALTER TABLE lines add tag,
     * shareability, icon_url, url, user_key and target afterwards. The two tag indexes sit at the
     * end because they can only be built once the tag column exists. A new column belongs at the
     * end as another ALTER, since onCreate runs this whole array on a fresh database.
     */
    private static final String[] msgTableStatements = {
            "CREATE TABLE IF NOT EXISTS msg (" +
                    "  `_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    "  `category` TEXT," +
                    "  `type` INTEGER NOT NULL," +
                    "  `content_type` INTEGER NOT NULL," +
                    "  `state` INTEGER NOT NULL DEFAULT '0'," +
                    "  `title` TEXT," +
                    "  `content` TEXT," +
                    "  `intro` TEXT," +
                    "  `time` INTEGER" +
                    ");", // payload encrypted. state: 0=unread, 1=read.
            "CREATE INDEX IF NOT EXISTS msg__category_time ON msg (`category`, `time`);",
            "CREATE INDEX IF NOT EXISTS msg__time ON msg (`time`);",
            "CREATE INDEX IF NOT EXISTS msg__state_time ON msg (`state`, `time`);",
            "ALTER TABLE msg ADD COLUMN `tag` TEXT NOT NULL DEFAULT \"\";",
            "ALTER TABLE msg ADD COLUMN `shareability` INTEGER DEFAULT '0';",
            "ALTER TABLE msg ADD COLUMN `icon_url` TEXT DEFAULT NULL;",
            "ALTER TABLE msg ADD COLUMN `url` TEXT DEFAULT NULL;",
            "ALTER TABLE msg ADD COLUMN `user_key` TEXT DEFAULT NULL;",
            "ALTER TABLE msg ADD COLUMN `target` TEXT DEFAULT NULL;",
            "CREATE INDEX IF NOT EXISTS msg__state_tag_time ON msg (`state`, `tag`, `time`);",
            "CREATE INDEX IF NOT EXISTS msg__tag_time ON msg (`tag`, `time`);",
    };

    /**
     * The unique key means database.replace on the same encrypted account key removes the old row
     * and inserts the new one. saveLoginInfo and putLogin depend on this to overwrite a stored
     * value.
     */
    private static final String[] loginTableStatements;

    static {
        loginTableStatements =  new String[] {
                "CREATE TABLE IF NOT EXISTS login (" +
                        " `_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                        " `key` TEXT NOT NULL UNIQUE," +
                        " `value` TEXT" +
                        ");",
                "CREATE INDEX IF NOT EXISTS logins__key ON login (`key`);"
        };
    }

    /**
     * UNIQUE(feature, product) ON CONFLICT REPLACE makes a second write for the same pair replace
     * the row. saveFeature and hideFeatureBelowVersion therefore never create duplicates for one
     * feature in one product.
     */
    private static final String[] gmFeatureTableStatements = {
            "CREATE TABLE IF NOT EXISTS gm_feature (" +
                    " `_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    " `feature` TEXT NOT NULL," +
                    " `product` TEXT NOT NULL," +
                    " `version` INTEGER NOT NULL DEFAULT 0," +
                    " `show` INTEGER NOT NULL DEFAULT 0," +
                    " UNIQUE (`feature`, `product`) ON CONFLICT REPLACE" +
                    ");",
            "CREATE INDEX IF NOT EXISTS gm_feature__feature_product ON gm_feature(`product`, `feature`)"
    };

    /**
     * The value2 and value3 columns are added by ALTER statements after the CREATE, so this array
     * must run as a whole and in order. onCreate runs it, and onUpgrade runs it only for databases
     * at version 10 or lower.
     */
    private static final String[] ursAliasTableStatements = {
            "CREATE TABLE IF NOT EXISTS urs_alias (" +
                    " `_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    " `key` TEXT NOT NULL," +
                    " `value` TEXT NOT NULL," +
                    " UNIQUE(`key`) ON CONFLICT REPLACE" +
                    ");",
            "ALTER TABLE urs_alias ADD COLUMN `value2` TEXT DEFAULT NULL;",
            "ALTER TABLE urs_alias ADD COLUMN `value3` TEXT DEFAULT NULL;",
    };

    /**
     * event_id is UNIQUE, so upsertAlarm looks a row up by event id first and updates it, rather
     * than inserting a second row that the constraint would reject.
     */
    private static final String[] alarmTableStatements = {
            "CREATE TABLE IF NOT EXISTS alarm (" +
                    "  `_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    "  `src` TEXT NOT NULL," +
                    "  `product` TEXT NOT NULL," +
                    "  `event_id` TEXT NOT NULL UNIQUE," +
                    "  `event_type` TEXT NOT NULL," +
                    "  `type` TEXT NOT NULL," +
                    "  `notification_time` INTEGER DEFAULT NULL," +
                    "  `start_time` INTEGER NOT NULL," +
                    "  `end_time` INTEGER NOT NULL," +
                    "  `msg` TEXT," +
                    "  `extras` TEXT" +
                    ");",
            "CREATE INDEX IF NOT EXISTS alarm__src_notification_time ON alarm (`src`, `notification_time`);",
            "CREATE INDEX IF NOT EXISTS alarm__src_start_time ON alarm (`src`, `start_time`);",
            "CREATE INDEX IF NOT EXISTS alarm__event_id ON alarm (`event_id`);",
    };

    /**
     * tag is UNIQUE, so saveTagConfig's replace overwrites the name and icon stored for a tag
     * instead of adding a row.
     */
    private static final String[] msgTagConfigTableStatements = {
            "CREATE TABLE IF NOT EXISTS msg_tag_config (" +
                    "  `_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    "  `tag` TEXT NOT NULL UNIQUE," +
                    "  `name` TEXT NOT NULL," +
                    "  `icon_url` TEXT NOT NULL" +
                    ");",
    };

    /**
     * Opens the database file named "ekey" at schema version 11. onCreate builds the full current
     * schema. onUpgrade applies each step whose threshold the old version meets, so one upgrade
     * can run several steps in a row.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Raising this version number makes SQLiteOpenHelper call onUpgrade with the stored
            // version on the next open. Any schema change therefore needs both a matching step in
            // onUpgrade and the same change in onCreate.
            super(context, "ekey", null, 11);
        }

        /**
         * Executes the statements one at a time in array order. The first statement that throws
         * stops the loop, and the exception propagates to the caller, which here is onCreate or
         * onUpgrade.
         */
        private void executeStatements(SQLiteDatabase db, String[] statements) {
            for (int i=0; i<statements.length; ++i) {
                db.execSQL(statements[i]);
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The config table is the store behind most getters and setters in this class. Its key
            // column is UNIQUE, so replace() on a name swaps the row. value is declared BLOB, but
            // SQLite's dynamic typing lets it hold the text and integer values the class writes.
            db.execSQL("CREATE TABLE IF NOT EXISTS config (" +
                    "  `id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    "  `key` TEXT NOT NULL UNIQUE," +
                    "  `value` BLOB NOT NULL" +
                    ")");

            // signed_urs holds an encrypted digest of an account, never the account itself. ON
            // CONFLICT REPLACE keeps exactly one mark per account.
            db.execSQL("CREATE TABLE IF NOT EXISTS safety_mark ("
                    + " `_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                    + " `signed_urs` TEXT NOT NULL,"
                    + " `mark` INTEGER NOT NULL,"
                    + " UNIQUE (`signed_urs`) ON CONFLICT REPLACE);");

            // key holds an encrypted, salted digest and value an encrypted decimal number. Both
            // are written by saveBalance and read back by getBalance.
            db.execSQL("CREATE TABLE IF NOT EXISTS balance ("
                    + " `_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                    + " `key` TEXT NOT NULL,"
                    + " `value` TEXT NOT NULL,"
                    + " UNIQUE(`key`) ON CONFLICT REPLACE);");

            // One timestamp per (action, target) pair. The conflict rule lets saveActionTime
            // overwrite the previous time without first checking whether a row exists.
            db.execSQL("CREATE TABLE IF NOT EXISTS action_time ("
                    + " `id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                    + " `action` TEXT NOT NULL,"
                    + " `target` TEXT NOT NULL, "
                    + " `time` INT NOT NULL,"
                    + " UNIQUE (`action`, `target`) ON CONFLICT REPLACE);");

            // The table arrays run after the four inline tables. Running msgTableStatements in
            // full on a fresh database is what gives msg every later column.
            executeStatements(db, msgTableStatements);
            executeStatements(db, ursAliasTableStatements);
            executeStatements(db, loginTableStatements);
            executeStatements(db, alarmTableStatements);
            executeStatements(db, msgTagConfigTableStatements);
            executeStatements(db, gmFeatureTableStatements);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            // Adds nothing to the superclass behaviour. It is kept as the place for per-connection
            // setup.
            super.onOpen(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Databases at version 4 or older drop msg, so the version-5 step below recreates it
            // with the current layout and its messages are lost. For example, an upgrade from
            // version 3 runs every step from here to the version-10 block in order. Because
            // SQLiteOpenHelper wraps onUpgrade in a transaction, a statement that throws rolls the
            // whole upgrade back and the open fails.
            if (oldVersion <= 4) {
                db.execSQL("DROP TABLE IF EXISTS msg");
            }
            if (oldVersion <= 5) {
                db.execSQL("CREATE TABLE IF NOT EXISTS config (" +
                        "  `id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                        "  `key` TEXT NOT NULL UNIQUE," +
                        "  `value` BLOB NOT NULL" +
                        ")");

                // Creates the tables added at version 5 and later with the same arrays onCreate
                // uses. ursAliasTableStatements is not in this block; it runs once through the
                // version-10 step instead.
                executeStatements(db, msgTableStatements);
                executeStatements(db, loginTableStatements);
                executeStatements(db, alarmTableStatements);
                executeStatements(db, msgTagConfigTableStatements);
                executeStatements(db, gmFeatureTableStatements);

                // auth_urs is not part of the current schema, so databases that still carry it
                // lose it here.
                db.execSQL("DROP TABLE IF EXISTS auth_urs");
            }
            if (oldVersion <= 6) {
                db.execSQL("CREATE TABLE IF NOT EXISTS safety_mark ("
                        + " `_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                        + " `signed_urs` TEXT NOT NULL,"
                        + " `mark` INTEGER NOT NULL,"
                        + " UNIQUE (`signed_urs`) ON CONFLICT REPLACE);");
            }
            if (oldVersion <= 7) {
                db.execSQL("CREATE TABLE IF NOT EXISTS balance ("
                        + " `_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                        + " `key` TEXT NOT NULL,"
                        + " `value` TEXT NOT NULL,"
                        + " UNIQUE(`key`) ON CONFLICT REPLACE);");
            }
            // There is no separate step for version 8; databases at 8 or 9 only gain the
            // action_time table.
            if (oldVersion <= 9) {
                db.execSQL("CREATE TABLE IF NOT EXISTS action_time ("
                        + " `id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                        + " `action` TEXT NOT NULL,"
                        + " `target` TEXT NOT NULL, "
                        + " `time` INT NOT NULL,"
                        + " UNIQUE (`action`, `target`) ON CONFLICT REPLACE);");
            }
            if (oldVersion <= 10) {
                // Creates urs_alias and adds its value2 and value3 columns. This runs for every
                // old version up to 10, including the oldest, because the version-5 block leaves
                // this table out.
                executeStatements(db, ursAliasTableStatements);
            }
        }
    }

    /**
     * Projection for config lookups. Readers fetch the value column by name from it.
     */
    private static final String[] configColumns = {"key", "value"};
    /**
     * Full projection used by readMessageById when a full record is requested. With a null column
     * filter, readMessage reads every one of these names, so a column removed here would make
     * getColumnIndexOrThrow fail.
     */
    private static final String[] messageColumns = {
            "_id",
            "category",
            "content",
            "content_type",
            "icon_url",
            "intro",
            "shareability",
            "state",
            "tag",
            "target",
            "time",
            "title",
            "type",
            "url",
            "user_key",
    };

    /**
     * Columns fetched for a minimal message read. The same set is passed to readMessage as the
     * filter, so only fields backed by a fetched column are read. readMessage reads _id
     * unconditionally, which is why _id is in the set.
     */
    private static final HashSet<String> msgFilterColumnSet = new HashSet<>();
    static {
        msgFilterColumnSet.add("_id");
        msgFilterColumnSet.add("title");
        msgFilterColumnSet.add("intro");
        msgFilterColumnSet.add("icon_url");
        msgFilterColumnSet.add("time");
        msgFilterColumnSet.add("tag");
        msgFilterColumnSet.add("state");
    }

    /**
     * Sized from the set, which is already filled: Java runs static initialisers in textual order,
     * and the block that fills the set comes first. Moving this field above that block would leave
     * the array empty.
     */
    private static final String[] msgFilterColumnArray = new String[msgFilterColumnSet.size()];
    static {
        msgFilterColumnSet.toArray(msgFilterColumnArray);
    }

    private static final String[] tagConfigColumns = {"_id", "tag", "name", "icon_url"};
    private static final String[] loginColumns = {"_id", "key", "value"};

    private static final String[] alarmColumns = {"_id", "src", "product", "event_id", "event_type", "type", "notification_time", "start_time", "end_time", "msg", "extras"};

    /**
     * Static, so every instance in the process shares the same master key once it has been
     * computed.
     */
    private static byte[] cachedMasterKey;

    private final Context context;
    /**
     * Both are null until open() runs. Every database call before that throws a
     * NullPointerException.
     */
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Supplies most config row names and the salt for hashedConfigKey. It is seeded with the
     * master key, so it depends on CryptoUtils having its key when the constructor runs.
     */
    private StringDecoder configKeys;

    /**
     * Only derives the master key and builds the row-name source. The database is not touched
     * until open() is called.
     */
    public EkeyDb(Context context) {
        this.context = context;
        byte[] milestoneKey = getMasterKey();
        configKeys = new StringDecoder(milestoneKey);
    }

    public boolean isSupported() {
        return true;
    }

    /**
     * getWritableDatabase may create or upgrade the schema as part of opening, so the first call
     * can be slow. It throws when the file cannot be opened for writing. It returns this so that
     * construction and opening can be chained.
     */
    public EkeyDb open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Each of these four digest helpers prefixes the identifier with its own fixed salt before
     * hashing. The same account therefore yields a different row key in urs_alias, login, balance
     * and safety_mark, and a key from one table never matches a row in another.
     */
    private byte[] ursAliasKey(String urs) {
        return CommonUtils.md5Digest("t3vnoePykD9pb81kx7fUsiONvPimyZpk:" + urs);
    }

    private byte[] loginKey(String urs) {
        return CommonUtils.md5Digest("mkey:" + urs);
    }

    private byte[] balanceKey(String key) {
        return CommonUtils.md5Digest("Y8KTDVw01IEWBvZnYjw8d5owREJMbKFD:" + key);
    }

    private byte[] safetyMarkKey(String signedUrs) {
        return CommonUtils.md5Digest("JFYYqZQt7oxcNmAw1x8MaW7ejjyNi3US:" + signedUrs);
    }

    /**
     * The master key is the MD5 digest of the package name bytes followed by the CryptoUtils
     * cached key, which gives 16 bytes. It is computed on the first call and then reused from the
     * static field.
     */
    private final byte[] getMasterKey() {
        if (cachedMasterKey == null) {
            cachedMasterKey = CommonUtils.md5OfParts(new byte[][]{AppConfig2.packageName.getBytes(), CryptoUtils.getCachedKey()});
        }
        return cachedMasterKey;
    }

    // The master key, extended by the stored key suffix when one is set.
    private byte[] getEffectiveKey() {
        // The suffix row is read from the database on every call. Once a suffix is saved or
        // cleared, values written under the earlier key stop decrypting under the new one: user
        // id, session token and secret seed all depend on it.
        String optionalKeySuffix = getOptionalKeySuffix();
        if (optionalKeySuffix == null) {
            return getMasterKey();

        } else {
            // cachedMasterKey is already set at this point, because getOptionalKeySuffix has just
            // decrypted with getMasterKey. The suffix bytes are hashed together with it into a new
            // 16-byte key.
            return CommonUtils.md5OfParts(new byte[][]{cachedMasterKey, optionalKeySuffix.getBytes()});
        }
    }

    /**
     * Produces a config row name as the hex MD5 of the text plus the salt from configKeys.
     * Per-account flags are then stored without the account showing in plain text, and one account
     * always maps to the same row.
     */
    private String hashedConfigKey(String key) {
        return CommonUtils.bytesToHex(CommonUtils.md5Digest(key + configKeys.getConfigKeySalt()));
    }

    /**
     * String.getBytes uses the platform default charset, which is UTF-8 on Android. Decryption
     * converts back with the same default, so the two sides agree.
     */
    private String encryptString(String str) {
        return encryptBytes(str.getBytes());
    }

    private String encryptBytes(byte[] bytes) {
        return encryptWithKeyBytes(bytes, getMasterKey());
    }

    private String encryptWithEffectiveKey(String str) {
        return encryptWithKeyBytes(str.getBytes(), getEffectiveKey());
    }

    /**
     * Base64 with NO_WRAP keeps the ciphertext on one line. Callers look rows up by equality with
     * a freshly encrypted key, which matches only if encryptAes produces the same output each time
     * it gets the same key and input.
     */
    private String encryptWithKeyBytes(byte[] str, byte[] key) {
        return new String(Base64.encode(CryptoUtils.encryptAes(key, str), Base64.NO_WRAP));
    }

    /**
     * Uses the effective key, not the master key. It returns null for null or empty input and when
     * encryption throws, so the import paths that pass its result to putConfig with replace set to
     * true fail with SyncStateException on empty input.
     */
    private String encryptWithKey(String str) {
        try {
            if (!TextUtils.isEmpty(str)) {
                return encryptWithKeyBytes(str.getBytes(), getEffectiveKey());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same contract as encryptWithKey, but encrypts with the master key. Imports that pass
     * replace=false therefore simply skip an empty value.
     */
    private String encryptIfNotEmpty(String str) {
        try {
            if (!TextUtils.isEmpty(str)) {
                return encryptString(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private String decryptWithEffectiveKey(String str) {
        return decryptWith(str, getEffectiveKey());
    }

    private String decryptWithMasterKey(String str) {
        return decryptWith(str, getMasterKey());
    }

    /**
     * Null input gives null, as does a failed decryption when decryptAes returns null. Text that
     * is not valid Base64 makes Base64.decode throw IllegalArgumentException, which reaches the
     * caller.
     */
    private String decryptWith(String str, byte[] key) {
        if (str == null) {
            return null;
        }

        byte[] enBytes = Base64.decode(str.getBytes(), Base64.NO_WRAP);

        byte[] decryptedBytes = CryptoUtils.decryptAes(key, enBytes);
        if (decryptedBytes == null) {
            return null;
        }

        return new String(decryptedBytes);
    }

    /**
     * An empty or null value throws SyncStateException when replace is true and is otherwise
     * ignored, leaving any existing row unchanged. The flag only decides that choice; the write is
     * always a replace on the unique key. A replace that returns -1 also raises
     * SyncStateException.
     */
    private void putConfig(String name, String value, boolean replace) {
        if (TextUtils.isEmpty(value)) {
            if (replace) throw new SyncStateException("value is empty");

            return;
        }

        ContentValues initialValues = new ContentValues();
        initialValues.put("key", name);
        initialValues.put("value", value);
        long insertId = database.replace("config", null, initialValues);
        if (insertId == -1) {
            throw new SyncStateException("setConfig error");
        }
    }

    /**
     * Unlike putConfig, this writes the value as given, empty strings included, and ignores what
     * replace returns.
     */
    public void putRawConfig(String name, String value) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("key", name);
        initialValues.put("value", value);
        database.replace("config", null, initialValues);
    }

    private String readConfigValue(String key) {
        // The key column is unique, so the query yields at most one row and moveToFirst reads it.
        // The cursor is closed in finally on every path, including the early return.
        Cursor cursor = database.query(true, "config", configColumns, "key=?",
                new String[]{key}, null, null, null, null);
        int valueIndex;

        try {
            if (cursor != null && cursor.getCount() != 0) {
                valueIndex = cursor.getColumnIndexOrThrow("value");
                cursor.moveToFirst();
                return cursor.getString(valueIndex);
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        return null;
    }

    // Reads a config value and compares it with "1"; false when the key is missing.
    private boolean readConfigFlag(String key) {
        Cursor cursor = database.query(true, "config", configColumns, "key=?", new String[]{key}, null, null, null, null);
        int valueIndex;

        try {
            if (cursor == null || cursor.getCount() == 0) return false;

            valueIndex = cursor.getColumnIndexOrThrow("value");
            cursor.moveToFirst();
            return cursor.getString(valueIndex).equals("1");

        } finally {
            if (cursor != null) cursor.close();
        }
    }

    // Reads a config value decrypted with the master key; null when the key is missing.
    private String readDecryptedConfig(String key, boolean requireRows) {
        Cursor cursor = database.query(true, "config", configColumns, "key=?", new String[]{key}, null, null, null, null);
        int valueIndex;

        try {
            // The value is decrypted with the master key. When decryption fails, the method
            // returns null just as it does for a missing row.
            if (cursor == null || (requireRows ? cursor.getCount() <= 0 : cursor.getCount() == 0)) return null;

            valueIndex = cursor.getColumnIndexOrThrow("value");
            cursor.moveToFirst();
            return decryptWithMasterKey(cursor.getString(valueIndex));

        } finally {
            if (cursor != null) cursor.close();
        }
    }

    // Reads a config value decrypted with the effective key; null when missing.
    private String readEffectiveKeyConfig(String key) {
        Cursor cursor = database.query(true, "config", configColumns, "key=?", new String[]{key}, null, null, null, null);
        String result = null;

        try {
            if (cursor == null || cursor.getCount() == 0) return null;

            int valueIndex = cursor.getColumnIndexOrThrow("value");
            cursor.moveToFirst();
            String value = cursor.getString(valueIndex);
            if (value != null) {
                // A value written under a different key suffix fails to decrypt here, and the
                // caller then gets null as though the row were missing.
                result = decryptWithEffectiveKey(value);
            }
            return result;

        } finally {
            if (cursor != null) cursor.close();
        }
    }

    // Reads an encrypted long config value; 0 when missing or not a number.
    private long readEncryptedLong(String key) {
        Cursor cursor = database.query(true, "config", new String[]{"key", "value"}, "key=?", new String[]{key}, null, null, null, null);
        int valueIndex;

        try {
            if (cursor == null || cursor.getCount() == 0) {
                return 0L;
            }
            valueIndex = cursor.getColumnIndexOrThrow("value");
            cursor.moveToFirst();

            try {
                // A failed decryption yields null, and Long.valueOf(null) throws
                // NumberFormatException, so an undecryptable row also returns 0. For example, a
                // row holding the encrypted text "12345" returns 12345L.
                return Long.valueOf(decryptWithMasterKey(cursor.getString(valueIndex)));
            } catch (NumberFormatException ex) {
                return 0L;
            }
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Stores the number as encrypted decimal text, the form readEncryptedLong expects. It returns
     * false only when replace reports -1.
     */
    private boolean saveEncryptedLong(String key, long time) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("key", key);
        initialValues.put("value", encryptString(String.valueOf(time)));
        long insertId = database.replace("config", null, initialValues);
        return insertId != -1;
    }

    /**
     * The mode is stored as plain decimal text. A missing row, a NULL value or unparsable text
     * such as "abc" leaves the ModeDefaults value, because Integer.parseInt(null) also throws
     * NumberFormatException.
     */
    public int getSelectedMode() {
        Cursor cursor = database.query(true, "config", configColumns, "key=?",
                new String[]{ configKeys.getSelectedModeKey() }, null, null, null, null);
        int mode = ModeDefaults.getDefaultMode();
        int identifierIndex;

        try {
            if (cursor != null && cursor.getCount() != 0) {
                identifierIndex = cursor.getColumnIndexOrThrow("value");
                cursor.moveToFirst();

                try {
                    mode = Integer.parseInt(cursor.getString(identifierIndex));
                } catch (NumberFormatException ex) {
                    // keep the default
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        return mode;
    }

    public void setSelectedMode(int mode) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("key", configKeys.getSelectedModeKey());
        initialValues.put("value", "" + mode);
        database.replace("config", null, initialValues);
    }

    public long getLastUpdateTime() {
        return readEncryptedLong(configKeys.getLastUpdateTimeKey());
    }

    /**
     * The imported text is expected to be the decimal form of the time, which is what
     * readEncryptedLong parses after decrypting. An empty value leaves the current row untouched.
     */
    public void importLastUpdateTime(String value) {
        putConfig(configKeys.getLastUpdateTimeKey(), encryptIfNotEmpty(value), false);
    }

    public boolean saveLastUpdateTime(long time) {
        return saveEncryptedLong(configKeys.getLastUpdateTimeKey(), time);
    }

    public long getLastCheckTime() {
        return readEncryptedLong(configKeys.getLastCheckTimeKey());
    }

    public void importLastCheckTime(String value) {
        putConfig(configKeys.getLastCheckTimeKey(), encryptIfNotEmpty(value), false);
    }

    public boolean saveLastCheckTime(long time) {
        return saveEncryptedLong(configKeys.getLastCheckTimeKey(), time);
    }

    public long getLastReportTime() {
        return readEncryptedLong(configKeys.getLastReportTimeKey());
    }

    public void importLastReportTime(String value) {
        putConfig(configKeys.getLastReportTimeKey(), encryptIfNotEmpty(value), false);
    }

    public boolean saveLastReportTime(long time) {
        return saveEncryptedLong(configKeys.getLastReportTimeKey(), time);
    }

    /**
     * Stored as plain decimal text, unlike the other times, which are encrypted through
     * saveEncryptedLong.
     */
    public void saveLastRefreshTime(long time) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("key", configKeys.getLastRefreshTimeKey());
        initialValues.put("value", "" + time);
        database.replace("config", null, initialValues);
    }

    /**
     * One plain-text row per category, named by the prefix plus the category. For example,
     * category "news" with time 500 stores "500", and getTimestampFor("news") parses it back.
     */
    public void saveTimestampFor(String category, long time) {
        putRawConfig(configKeys.getTimestampKeyPrefix() + category, "" + time);
    }

    /**
     * Returns 0 for a missing row. Text that fails to parse is logged and also returns 0.
     */
    public long getTimestampFor(String category) {
        String value = readConfigValue(configKeys.getTimestampKeyPrefix() + category);
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            Logger.logException(e);
            return 0;
        }
    }

    public void importSyncOption(String value) {
        putConfig(configKeys.getSyncOptionKey(), value, false);
    }

    /**
     * True only when the stored text is exactly "1". A missing row reads as off, and an imported
     * value other than "1" also reads as off.
     */
    public boolean isSyncOptionOn() {
        return readConfigFlag(configKeys.getSyncOptionKey());
    }

    public void setSyncOption(boolean flag) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("key", configKeys.getSyncOptionKey());
        initialValues.put("value", flag ? "1" : "0");
        database.replace("config", null, initialValues);
    }

    public void saveSyncTime(Long value) {
        putRawConfig(configKeys.getSyncTimeKey(), String.valueOf(value));
    }

    /**
     * Returns null when the row is missing. The stored text is parsed directly, so a non-numeric
     * value throws NumberFormatException here instead of falling back.
     */
    public Long getSyncTime() {
        String value = readConfigValue(configKeys.getSyncTimeKey());
        if (value == null) return null;

        return Long.valueOf(value);
    }

    public void importSyncTime(String value) {
        putConfig(configKeys.getSyncTimeKey(), value, false);
    }

    /**
     * A missing row counts as on. Once the row exists, only "1" means on.
     */
    public boolean isDefaultOnToggle() {
        String value = readConfigValue(configKeys.getDefaultOnToggleKey());
        if (value == null) return true;

        return value.equals("1");
    }

    public void setDefaultOnToggle(boolean enabled) {
        putRawConfig(configKeys.getDefaultOnToggleKey(), enabled ? "1" : "0");
    }

    public void setLocalSwitch(boolean enabled) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("key", configKeys.getLocalSwitchKey());
        initialValues.put("value", enabled ? "1" : "0");
        database.replace("config", null, initialValues);
    }

    /**
     * Reads the same row that setLocalSwitch writes. It is true only for "1", so a missing row
     * means no reactivation is needed.
     */
    public boolean needsReactivation() {
        return readConfigFlag(configKeys.getLocalSwitchKey());
    }

    /**
     * Writes "1" to the account's hashed row and skips nothing, since "1" is never empty.
     * setAccountHashVerified writes the same row, so the last of the two calls wins.
     */
    public void saveAccountHashVerified(String account) {
        putConfig(hashedConfigKey(account), "1", false);
    }

    public boolean isAccountHashVerified(String account) {
        return readConfigFlag(hashedConfigKey(account));
    }

    public void setAccountHashVerified(String account, boolean enabled) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("key", hashedConfigKey(account));
        initialValues.put("value", enabled ? "1" : "0");
        database.replace("config", null, initialValues);
    }

    /**
     * Loads the product list from its JSON row, appends the product if it is not already there,
     * and writes the whole list back. It returns false without writing for a duplicate. Two calls
     * that interleave could each save a list missing the other's product.
     */
    public boolean addAlarmProduct(String product) {
        AlarmTypeActivityProductsContainer productsContainer = loadProductsContainer();
        if (productsContainer.products.contains(product)) return false;

        productsContainer.products.add(product);
        saveProductsContainer(productsContainer);
        return true;
    }

    public void markGuideShown() {
        putRawConfig(configKeys.getGuideShownKey(), "1");
    }

    public boolean isGuideShown() {
        String result = readConfigValue(configKeys.getGuideShownKey());
        return result != null && result.equals("1");
    }

    /**
     * Encoding: "0" or a missing row means null, "1" means TRUE, and any other text such as "2"
     * means FALSE. setTriStateOption writes exactly these three values.
     */
    public Boolean getTriStateOption() {
        String value = readConfigValue(configKeys.getTriStateOptionKey());
        if (value != null && !value.equals("0")) {
            return value.equals("1");
        }

        return null;
    }

    public void setTriStateOption(Boolean value) {
        if (value == null) {
            putRawConfig(configKeys.getTriStateOptionKey(), "0");
        } else {
            putRawConfig(configKeys.getTriStateOptionKey(), value.booleanValue() ? "1" : "2");
        }
    }

    /**
     * The row key is the encrypted, salted digest of the account, so getSafetyMark must derive it
     * the same way to find the row. The unique column makes a new mark replace the old one.
     */
    public void saveSafetyMark(String account, int mark) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("signed_urs", encryptBytes(safetyMarkKey(account)));
        initialValues.put("mark", Integer.valueOf(mark));
        database.replace("safety_mark", null, initialValues);
    }

    /**
     * Returns null when no mark has been saved for the account.
     */
    public Integer getSafetyMark(String account) {
        Cursor cursor = database.query(true, "safety_mark", new String[]{"mark"}, String.format("%s = ?", "signed_urs"), new String[]{encryptBytes(safetyMarkKey(account))}, null, null, null, null);
        int mark;

        try {
            if (cursor == null || cursor.getCount() == 0) return null;

            cursor.moveToFirst();
            mark = cursor.getInt(cursor.getColumnIndex("mark"));
            return mark;

        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Returns false both when the feature has no row for the product and when its show column is
     * 0.
     */
    public boolean isFeatureShown(String fid, String product) {
        Cursor cursor = database.query(true, "gm_feature", new String[]{ "show" }, String.format("%s = ? AND %s = ?", "feature", "product"), new String[]{fid, product}, null, null, null, null);
        int isShow;

        try {
            if (cursor == null || cursor.getCount() == 0) return false;

            cursor.moveToFirst();
            isShow = cursor.getInt(cursor.getColumnIndex("show"));
            return isShow != 0;

        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Returns -1 when the feature has no row for the product. saveFeature uses the same -1 so that
     * a first save at any version 0 or higher goes through.
     */
    public int getFeatureVersion(String fid, String product) {
        Cursor cursor = database.query(true, "gm_feature", new String[]{ "version" }, String.format("%s = ? AND %s = ?", "feature", "product"), new String[]{fid, product}, null, null, null, null);
        int version;

        try {
            if (cursor == null || cursor.getCount() == 0) return -1;

            cursor.moveToFirst();
            version = cursor.getInt(cursor.getColumnIndex("version"));
            return version;

        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * A hide is written unconditionally. A show is written only when its version is higher than
     * the stored one. For example, with version 3 stored, saveFeature(f, p, 3, true) writes
     * nothing, while version 4 replaces the row with show set to 1. ContentValues stores the
     * Boolean as 1 or 0, which the readers compare with 0.
     */
    public void saveFeature(String fid, String product, int version, boolean show) {
        ContentValues values = new ContentValues();
        values.put("feature", fid);
        values.put("product", product);
        values.put("version", Integer.valueOf(version));
        values.put("show", Boolean.valueOf(show));

        if (show == false) {
            database.replace("gm_feature", null, values);
            return;
        }

        Cursor cursor = database.query(true, "gm_feature", new String[]{ "version" }, String.format("%s = ? AND %s = ?", "feature", "product"), new String[]{fid, product}, null, null, null, null);
        int oldVersion;

        try {
            if (cursor == null || cursor.getCount() == 0) {
                oldVersion = -1;

            } else {
                cursor.moveToFirst();
                oldVersion = cursor.getInt(cursor.getColumnIndex("version"));
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        if (version > oldVersion) {
            database.replace("gm_feature", null, values);
        }
    }

    /**
     * Applies across every product: each row for the feature whose version is at or below the
     * given one is hidden and raised to that version. For example, rows at versions 2 and 5 with
     * version 4 become a hidden row at version 4 and an untouched row at version 5. A later
     * saveFeature must then exceed 4 to show the first one again.
     */
    public void hideFeatureBelowVersion(String fid, int version) {
        String whereExpression = String.format("%s = ? AND %s <= ?", "feature", "version");
        ContentValues initialValues = new ContentValues();
        initialValues.put("show", Integer.valueOf(0));
        initialValues.put("version", Integer.valueOf(version));
        database.update("gm_feature", initialValues, whereExpression, new String[]{fid, String.valueOf(version)});
    }

    /**
     * True when at least one feature row for the product has a nonzero show value. The loop stops
     * at the first such row.
     */
    public boolean hasShownFeatureForProduct(String productId) {
        Cursor cursor = database.query(true, "gm_feature", new String[]{"show"}, String.format("%s = ?", "product"), new String[]{productId}, null, null, null, null);
        int showIdx;

        try {
            if (cursor == null || cursor.getCount() == 0) return false;

            showIdx = cursor.getColumnIndex("show");
            while (cursor.moveToNext()) {
                if (cursor.getInt(showIdx) == 0) continue;

                return true;
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        return false;
    }

    /**
     * Returns -1 for a missing row as well as for unparsable text, because Long.valueOf(null)
     * throws NumberFormatException. markMessageRead and deleteMessage compare message ids against
     * this value.
     */
    public Long getCurrentMessageId() {
        String result = readConfigValue(configKeys.getCurrentMessageIdKey());
        try {
            return Long.valueOf(result);

        } catch (NumberFormatException ex) {
            return Long.valueOf(-1);
        }
    }

    public void setCurrentMessageId(long id) {
        putRawConfig(configKeys.getCurrentMessageIdKey(), String.valueOf(id));
    }

    /**
     * The suffix is decrypted with the master key, never with the effective key, since the
     * effective key itself depends on the suffix. A stored empty string reads as no suffix, so
     * saving "" is how the suffix gets cleared.
     */
    public String getOptionalKeySuffix() {
        Cursor cursor = database.query(true, "config", configColumns, "key=?", new String[]{configKeys.getKeySuffixKey()}, null, null, null, null);
        int valueIndex;
        String result;

        try {
            if (cursor == null || cursor.getCount() == 0) return null;

            valueIndex = cursor.getColumnIndexOrThrow("value");
            cursor.moveToFirst();
            result = decryptWithMasterKey(cursor.getString(valueIndex));
            if (result.equals("")) return null;
            return result;

        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Encrypted with the master key so that getOptionalKeySuffix can read it without already
     * knowing the suffix.
     */
    public void saveOptionalKeySuffix(String value) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("key", configKeys.getKeySuffixKey());
        initialValues.put("value", encryptString(value));
        database.replace("config", null, initialValues);
    }

    /**
     * The crash reporter and log hub are updated whether or not the write succeeds. The returned
     * flag reports only whether the replace succeeded.
     */
    public boolean saveUserId(String userId) {
        CrashReporter.setUid(userId, true);

        ContentValues initialValues = new ContentValues();
        initialValues.put("key", configKeys.getUserIdKey());
        initialValues.put("value", encryptWithEffectiveKey(userId));
        boolean saved = database.replace("config", null, initialValues) != -1;
        LogHub.INSTANCE.refreshUserInfo();
        return saved;
    }

    /**
     * Decrypted with the effective key, so this returns null after the key suffix changes until
     * the id is saved again.
     */
    public String getUserId() {
        return readEffectiveKeyConfig(configKeys.getUserIdKey());
    }

    public void importUserId(String value) {
        // With replace set to true, an empty or failed value aborts the import with
        // SyncStateException instead of leaving the old id in place. The session token and secret
        // seed imports behave the same way.
        putConfig(configKeys.getUserIdKey(), encryptWithKey(value), true);
    }

    public boolean saveSessionToken(String value) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("key", configKeys.getSessionTokenKey());
        initialValues.put("value", encryptWithEffectiveKey(value));
        return database.replace("config", null, initialValues) != -1;
    }

    public String getSessionToken() {
        return readEffectiveKeyConfig(configKeys.getSessionTokenKey());
    }

    public void importSessionToken(String value) {
        putConfig(configKeys.getSessionTokenKey(), encryptWithKey(value), true);
    }

    public boolean saveSecretSeed(String value) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("key", configKeys.getSecretSeedKey());
        initialValues.put("value", encryptWithEffectiveKey(value));
        return database.replace("config", null, initialValues) != -1;
    }

    public String getSecretSeed() {
        return readEffectiveKeyConfig(configKeys.getSecretSeedKey());
    }

    /**
     * Also false when a seed exists but cannot be decrypted with the current effective key.
     */
    public boolean hasSecretSeed() {
        return getSecretSeed() != null;
    }

    public void importSecretSeed(String value) {
        putConfig(configKeys.getSecretSeedKey(), encryptWithKey(value), true);
    }

    /**
     * The crash reporter gets the plain id first. The stored copy is encrypted with the master key
     * and read back by getDeviceId.
     */
    public void saveDeviceId(String deviceId) {
        CrashReporter.setDeviceId(deviceId);
        putRawConfig(configKeys.getDeviceIdKey(), encryptString(deviceId));
    }

    public String getDeviceId() {
        String result = readConfigValue(configKeys.getDeviceIdKey());
        if (result == null) return null;

        return decryptWithMasterKey(result);
    }

    public void importDeviceId(String value) {
        putConfig(configKeys.getDeviceIdKey(), encryptIfNotEmpty(value), false);
    }

    public void setLocalOption(boolean enabled) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("key", configKeys.getLocalOptionKey());
        initialValues.put("value", enabled ? "1" : "0");
        database.replace("config", null, initialValues);
    }

    public boolean isLocalOptionOn() {
        return readConfigFlag(configKeys.getLocalOptionKey());
    }

    public void setSyncToggle(boolean enabled) {
        if (enabled) {
            putRawConfig(configKeys.getSyncToggleKey(), "1");
        } else {
            putRawConfig(configKeys.getSyncToggleKey(), "0");
        }
    }

    /**
     * True only for "1"; a missing row or any other text is false.
     */
    public boolean isSyncToggleOn() {
        String result = readConfigValue(configKeys.getSyncToggleKey());
        if (result == null) return false;

        if (result.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    public void importSyncToggle(String value) {
        putConfig(configKeys.getSyncToggleKey(), value, false);
    }

    public void setLocalToggle(boolean enabled) {
        putRawConfig(configKeys.getLocalToggleKey(), enabled ? "1" : "0");
    }

    /**
     * A missing row reads as off, but any text other than "0" reads as on.
     */
    public boolean isLocalToggleOn() {
        String result = readConfigValue(configKeys.getLocalToggleKey());
        return result != null && !result.equals("0");
    }

    public void saveRawSetting(String value) {
        putRawConfig(configKeys.getRawSettingKey(), value);
    }

    public String getRawSetting() {
        return readConfigValue(configKeys.getRawSettingKey());
    }

    /**
     * A missing row reads as on, and so does any text other than "0". isDefaultOnSwitch follows
     * the same rule for its own row.
     */
    public boolean isDefaultOnOption() {
        String result = readConfigValue(configKeys.getDefaultOnOptionKey());
        return result == null || !result.equals("0");
    }

    public void setDefaultOnOption(boolean enabled) {
        putRawConfig(configKeys.getDefaultOnOptionKey(), enabled ? "1" : "0");
    }

    public boolean isDefaultOnSwitch() {
        String result = readConfigValue(configKeys.getDefaultOnSwitchKey());
        return result == null || !result.equals("0");
    }

    public void setDefaultOnSwitch(boolean enabled) {
        putRawConfig(configKeys.getDefaultOnSwitchKey(), enabled ? "1" : "0");
    }

    public void saveRecentEventsUrl(String value) {
        putRawConfig(configKeys.getRecentEventsUrlKey(), value);
    }

    public String getRecentEventsUrl() {
        String result = readConfigValue(configKeys.getRecentEventsUrlKey());
        // A missing row and an empty one both fall back to the built-in address.
        if (result == null || result.equals("")) return "https://game-events.example/client/recent_events/";
        else return result;
    }

    public void saveNote(String value) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("key", configKeys.getNoteKey());
        initialValues.put("value", encryptString(value));
        database.replace("config", null, initialValues);
    }

    /**
     * Decrypted with the master key; null for a missing row or a failed decryption.
     */
    public String getNote() {
        return readDecryptedConfig(configKeys.getNoteKey(), false);
    }

    public void importNote(String value) {
        putConfig(configKeys.getNoteKey(), encryptIfNotEmpty(value), false);
    }

    public void saveProfile(String value) {
        putRawConfig(configKeys.getProfileKey(), encryptString(value));
    }

    public String getProfile() {
        String result = readConfigValue(configKeys.getProfileKey());
        if (result == null) return null;

        return decryptWithMasterKey(result);
    }

    public void importProfile(String value) {
        putConfig(configKeys.getProfileKey(), encryptIfNotEmpty(value), false);
    }

    // Written from the callers, each on a row of its own, encrypted as the rows beside them are: the
    // account id and name the server gives the token, its lock password, and the token's mobile
    // number and the new one a change moves it to. The app's gesture lock is its launch pattern
    // (the key-suffix row): its pattern, and set or not.
    public void saveAccountId(String value) {
        putRawConfig("account_id", encryptString(value));
    }

    public String getAccountId() {
        return readDecryptedConfig("account_id", false);
    }

    public void saveAccountName(String value) {
        putRawConfig("account_name", encryptString(value));
    }

    public String getLockPassword() {
        return readDecryptedConfig("lock_password", false);
    }

    /**
     * The gesture pattern is the same stored value as the key suffix. Setting or clearing the
     * pattern therefore changes the effective key under which the user id, session token and
     * secret seed are encrypted.
     */
    public String getGesturePattern() {
        return getOptionalKeySuffix();
    }

    public boolean getAppLockState() {
        return getOptionalKeySuffix() != null;
    }

    public void setMobileNum(String value) {
        // An empty number makes encryptIfNotEmpty return null, which putConfig skips, so the
        // previous number stays in place rather than being cleared. setNewMobileNum behaves the
        // same way.
        putConfig("mobile_num", encryptIfNotEmpty(value), false);
    }

    public String getMobileNum() {
        return readDecryptedConfig("mobile_num", false);
    }

    public void setNewMobileNum(String value) {
        putConfig("new_mobile_num", encryptIfNotEmpty(value), false);
    }

    public String getNewMobileNum() {
        return readDecryptedConfig("new_mobile_num", false);
    }

    /**
     * Encrypted with the master key. importPasscode writes the same row but skips empty values.
     */
    public void savePasscode(String value) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("key", configKeys.getPasscodeKey());
        initialValues.put("value", encryptString(value));
        database.replace("config", null, initialValues);
    }

    public String getPasscode() {
        return readDecryptedConfig(configKeys.getPasscodeKey(), false);
    }

    public void importPasscode(String value) {
        putConfig(configKeys.getPasscodeKey(), encryptIfNotEmpty(value), false);
    }

    public void saveCachedInfo(String value) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("key", configKeys.getCachedInfoKey());
        initialValues.put("value", encryptString(value));
        database.replace("config", null, initialValues);
    }

    public String getCachedInfo() {
        return readDecryptedConfig(configKeys.getCachedInfoKey(), true);
    }

    public void saveExtraInfo(String value) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("key", configKeys.getExtraInfoKey());
        initialValues.put("value", encryptString(value));
        database.replace("config", null, initialValues);
    }

    public String getExtraInfo() {
        return readDecryptedConfig(configKeys.getExtraInfoKey(), true);
    }

    public void saveSelectedAccount(String value) {
        putRawConfig(configKeys.getSelectedAccountKey(), encryptString(value));
    }

    public void importSelectedAccount(String value) {
        putConfig(configKeys.getSelectedAccountKey(), encryptIfNotEmpty(value), false);
    }

    public String getSelectedAccount() {
        String result = readConfigValue(configKeys.getSelectedAccountKey());
        if (result == null) return null;

        return decryptWithMasterKey(result);
    }

    // Falls back to the first entry of the stored account list.
    public String getSelectedOrFirstAccount() {
        // A stored selection wins even if it is no longer in the account list. Only a missing row
        // falls back to the list.
        String result = readConfigValue(configKeys.getSelectedAccountKey());
        if (result == null) {
            ArrayList<String> accounts = getAccountList();
            if (accounts != null && accounts.size() >= 1) {
                return accounts.get(0);
            }
            return null;
        }

        return decryptWithMasterKey(result);
    }

    /**
     * The list is stored as one encrypted, colon-joined string. For example, "a:b" becomes ["a",
     * "b"], and a stored empty string becomes [""], since split returns one empty element. The
     * returned ArrayList is a fresh copy that callers can change freely.
     */
    public ArrayList<String> getAccountList() {
        Cursor cursor = database.query(true, "config", configColumns, "key=?", new String[]{configKeys.getAccountListKey()}, null, null, null, null);
        int valueIndex;

        try {
            if (cursor == null || cursor.getCount() == 0) return null;

            valueIndex = cursor.getColumnIndexOrThrow("value");
            cursor.moveToFirst();
            return new ArrayList<>(Arrays.asList(decryptWithMasterKey(cursor.getString(valueIndex)).split(":")));

        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public void saveDataVersion() {
        // The data-version row is the one config row that clearUserData keeps.
        putRawConfig(configKeys.getDataVersionKey(), "4.0");
    }

    public void clearUserData() {
        // An empty where clause deletes every row in these tables. The data-version row in config
        // survives, as do the msg_tag_config, urs_alias and action_time tables, which this method
        // never touches.
        database.delete("config", "key != ?", new String[]{configKeys.getDataVersionKey()});
        database.delete("msg", "", null);
        database.delete("login", "", null);
        database.delete("alarm", "", null);
        database.delete("gm_feature", "", null);
        database.delete("safety_mark", "", null);
        database.delete("balance", "", null);
        H5Config.getInstance().reset();
    }

    public void clearAll() {
        // Wipes config completely, data version included, and msg_tag_config as well. urs_alias
        // and action_time are still left in place.
        database.delete("config", "", null);
        database.delete("msg", "", null);
        database.delete("login", "", null);
        database.delete("alarm", "", null);
        database.delete("gm_feature", "", null);
        database.delete("msg_tag_config", "", null);
        database.delete("safety_mark", "", null);
        database.delete("balance", "", null);
        H5Config.getInstance().reset();
    }

    public DataStructure.Configuration.AccountAppealConfig getAccountAppealConfig() {
        String result = readConfigValue(configKeys.getAccountAppealConfigKey());

        // A row saved for a null config holds "", which skips decryption and parsing here and
        // yields null.
        if (!TextUtils.isEmpty(result)) result = decryptWithMasterKey(result);
        if (!TextUtils.isEmpty(result)) {
            // Returns null when the row is missing or empty, when decryption fails, when parsing
            // fails or when getCompat returns null. Unlike the API configs below, there is no
            // default to fall back on.
            final DataStructure.Configuration.AccountAppealConfig config = CommonUtils.fromJsonString(result, DataStructure.Configuration.AccountAppealConfig.class);
            if (config != null) {
                final DataStructure.Configuration.AccountAppealConfig compat = config.getCompat();
                if (compat != null) return compat;
            }
        }

        return null;
    }

    public void saveAccountAppealConfig(DataStructure.Configuration.AccountAppealConfig config) {
        // A null config is stored as "" rather than as NULL; the getter treats "" as no config.
        if (config == null) putRawConfig(configKeys.getAccountAppealConfigKey(), "");
        else putRawConfig(configKeys.getAccountAppealConfigKey(), encryptString(CommonUtils.toJsonString(config)));
    }

    public DataStructure.Configuration.EventAlarmApiConfig getEventAlarmApiConfig() {
        String result = readConfigValue(configKeys.getEventAlarmApiConfigKey());

        // The API config getters below share one pattern: decrypt with the master key, parse the
        // JSON, then return getCompat. Any failing step, including a null from getCompat, falls
        // back to the type's getDefault, so these getters never hand back the stored-but-broken
        // value.
        if (result != null) result = decryptWithMasterKey(result);
        if (result != null) {
            final DataStructure.Configuration.EventAlarmApiConfig config = CommonUtils.fromJsonString(result, DataStructure.Configuration.EventAlarmApiConfig.class);
            if (config != null) {
                final DataStructure.Configuration.EventAlarmApiConfig compat = config.getCompat();
                if (compat != null) return compat;
            }
        }
        return DataStructure.Configuration.EventAlarmApiConfig.getDefault();
    }

    public void saveEventAlarmApiConfig(DataStructure.Configuration.EventAlarmApiConfig config) {
        final String data = CommonUtils.toJsonString(config);
        putRawConfig(configKeys.getEventAlarmApiConfigKey(), encryptString(data));
    }

    public DataStructure.EventAlarmConfig getEventAlarmConfig(String product) {
        // Stored per product as plain JSON, unlike the encrypted API configs. getCompat is called
        // on the parse result directly.
        String result = readConfigValue(configKeys.getEventAlarmConfigKeyPrefix() + product);
        if (result == null) return null;

        return CommonUtils.fromJsonString(result, DataStructure.EventAlarmConfig.class).getCompat();
    }

    public void saveEventAlarmConfig(String product, DataStructure.EventAlarmConfig config) {
        putRawConfig(configKeys.getEventAlarmConfigKeyPrefix() + product, CommonUtils.toJsonString(config));
    }

    public DataStructure.Configuration.WarningMsgApiConfig getWarningMsgConfig() {
        String result = readConfigValue(configKeys.getWarningMsgApiConfigKey());
        if (result != null) result = decryptWithMasterKey(result);
        if (result != null) {
            final DataStructure.Configuration.WarningMsgApiConfig config = CommonUtils.fromJsonString(result, DataStructure.Configuration.WarningMsgApiConfig.class);
            if (config != null) {
                final DataStructure.Configuration.WarningMsgApiConfig compat = config.getCompat();
                if (compat != null) return compat;
            }
        }
        return DataStructure.Configuration.WarningMsgApiConfig.getDefault();
    }

    public void saveWarningMsgConfig(DataStructure.Configuration.WarningMsgApiConfig config) {
        putRawConfig(configKeys.getWarningMsgApiConfigKey(), encryptString(CommonUtils.toJsonString(config)));
    }

    public DataStructure.Configuration.ImageUploadApiConfig getImageUploadConfig() {
        String result = readConfigValue(configKeys.getImageUploadConfigKey());
        if (result != null) result = decryptWithMasterKey(result);
        if (result != null) {
            final DataStructure.Configuration.ImageUploadApiConfig config = CommonUtils.fromJsonString(result, DataStructure.Configuration.ImageUploadApiConfig.class);
            if (config != null) {
                final DataStructure.Configuration.ImageUploadApiConfig compat = config.getCompat();
                if (compat != null) return compat;
            }
        }
        return DataStructure.Configuration.ImageUploadApiConfig.getDefault();
    }

    public void saveImageUploadConfig(DataStructure.Configuration.ImageUploadApiConfig config) {
        final String data = CommonUtils.toJsonString(config);
        putRawConfig(configKeys.getImageUploadConfigKey(), encryptString(data));
    }

    public DataStructure.Configuration.WebApiDownloadConfig getWebApiDownloadConfig() {
        String result = readConfigValue(configKeys.getWebApiDownloadConfigKey());
        if (result != null) result = decryptWithMasterKey(result);
        if (result != null) {
            final DataStructure.Configuration.WebApiDownloadConfig config = CommonUtils.fromJsonString(result, DataStructure.Configuration.WebApiDownloadConfig.class);
            if (config != null) {
                final DataStructure.Configuration.WebApiDownloadConfig compat = config.getCompat();
                if (compat != null) return compat;
            }
        }
        return DataStructure.Configuration.WebApiDownloadConfig.getDefault();
    }

    public void saveWebApiDownloadConfig(DataStructure.Configuration.WebApiDownloadConfig config) {
        final String data = CommonUtils.toJsonString(config);
        putRawConfig(configKeys.getWebApiDownloadConfigKey(), encryptString(data));
    }

    public DataStructure.Configuration.WebApiExternalConfig getWebApiExternalConfig() {
        String result = readConfigValue(configKeys.getWebApiExternalConfigKey());
        if (result != null) result = decryptWithMasterKey(result);
        if (result != null) {
            final DataStructure.Configuration.WebApiExternalConfig config = CommonUtils.fromJsonString(result, DataStructure.Configuration.WebApiExternalConfig.class);
            if (config != null) {
                final DataStructure.Configuration.WebApiExternalConfig compat = config.getCompat();
                if (compat != null) return compat;
            }
        }
        return DataStructure.Configuration.WebApiExternalConfig.getDefault();
    }

    public DataStructure.Configuration.WebApiPackageConfig getWebApiPackageConfig() {
        String result = readConfigValue(configKeys.getWebApiPackageConfigKey());
        if (result != null) result = decryptWithMasterKey(result);
        if (result != null) {
            final DataStructure.Configuration.WebApiPackageConfig config = CommonUtils.fromJsonString(result, DataStructure.Configuration.WebApiPackageConfig.class);
            if (config != null) {
                final DataStructure.Configuration.WebApiPackageConfig compat = config.getCompat();
                if (compat != null) return compat;
            }
        }
        return DataStructure.Configuration.WebApiPackageConfig.getDefault();
    }

    public void saveWebApiPackageConfig(DataStructure.Configuration.WebApiPackageConfig config) {
        final String data = CommonUtils.toJsonString(config);
        putRawConfig(configKeys.getWebApiPackageConfigKey(), encryptString(data));
    }

    public void saveWebApiExternalConfig(DataStructure.Configuration.WebApiExternalConfig config) {
        final String data = CommonUtils.toJsonString(config);
        putRawConfig(configKeys.getWebApiExternalConfigKey(), encryptString(data));
    }

    public DataStructure.Configuration.OtpConfig getOtpConfig() {
        String result = readConfigValue(configKeys.getOtpConfigKey());
        if (result != null) result = decryptWithMasterKey(result);
        if (result != null) {
            final DataStructure.Configuration.OtpConfig config = CommonUtils.fromJsonString(result, DataStructure.Configuration.OtpConfig.class);
            if (config != null) {
                // Unlike the other config getters, this passes getCompat's result through even
                // when it is null. A missing row or a failed parse also returns null instead of a
                // default.
                return config.getCompat();
            }
        }
        return null;
    }

    public void saveOtpConfig(DataStructure.Configuration.OtpConfig config) {
        putRawConfig(configKeys.getOtpConfigKey(), encryptString(CommonUtils.toJsonString(config)));
    }

    public DataStructure.AccountFeatureList getSecureSettings() {
        String result = readConfigValue(configKeys.getSecureSettingsKey());
        if (result == null) return null;

        // The JSON is decrypted with the master key before parsing. A failed parse returns null
        // before getCompat is reached.
        DataStructure.AccountFeatureList settings = CommonUtils.fromJsonString(decryptWithMasterKey(result), DataStructure.AccountFeatureList.class);
        if (settings == null) return null;

        return settings.getCompat();
    }

    public void saveSecureSettings(DataStructure.AccountFeatureList settings) {
        String data = CommonUtils.toJsonString(settings);
        putRawConfig(configKeys.getSecureSettingsKey(), encryptString(data));
    }

    public DataStructure.LocalSettings getLocalSettings() {
        // Stored as plain JSON through JsonUtil rather than CommonUtils. The cached settings and
        // game-center config below use the same plain form.
        return JsonUtil.fromJsonClass(readConfigValue(configKeys.getLocalSettingsKey()), DataStructure.LocalSettings.class);
    }

    public void saveLocalSettings(DataStructure.LocalSettings settings) {
        String data = JsonUtil.toJson(settings);
        putRawConfig(configKeys.getLocalSettingsKey(), data);
    }

    public DataStructure.CachedSettings getCachedSettings() {
        return JsonUtil.fromJsonClass(readConfigValue(configKeys.getCachedSettingsKey()), DataStructure.CachedSettings.class);
    }

    public void saveCachedSettings(DataStructure.CachedSettings settings) {
        String data = JsonUtil.toJson(settings);
        putRawConfig(configKeys.getCachedSettingsKey(), data);
    }

    public DataStructure.GameCenterConfig getGameCenterConfig() {
        return JsonUtil.fromJsonClass(readConfigValue(configKeys.getGameCenterConfigKey()), DataStructure.GameCenterConfig.class);
    }

    public void saveGameCenterConfig(DataStructure.GameCenterConfig config) {
        String data = JsonUtil.toJson(config);
        putRawConfig(configKeys.getGameCenterConfigKey(), data);
    }

    public DataStructure.SplashConfig getSplashConfig() {
        DataStructure.SplashConfig config = CommonUtils.fromJsonString(readConfigValue(configKeys.getSplashConfigKey()), DataStructure.SplashConfig.class);
        if (config == null) return null;

        // The validated form is what callers receive, not the raw parsed object.
        return config.validate();
    }

    public void saveSplashConfig(DataStructure.SplashConfig config) {
        String data = CommonUtils.toJsonString(config);
        putRawConfig(configKeys.getSplashConfigKey(), data);
    }

    public DataStructure.SplashConfig getPendingSplashConfig() {
        // Kept in a separate row from the active splash config, so a pending one can be stored
        // without replacing the current one.
        DataStructure.SplashConfig config = CommonUtils.fromJsonString(readConfigValue(configKeys.getPendingSplashConfigKey()), DataStructure.SplashConfig.class);
        if (config == null) return null;

        return config.validate();
    }

    public void savePendingSplashConfig(DataStructure.SplashConfig config) {
        String data = CommonUtils.toJsonString(config);
        putRawConfig(configKeys.getPendingSplashConfigKey(), data);
    }

    public DataStructure.GameAdConfig getSplashConfigV2() {
        // This row name is a literal in code rather than one from configKeys, as is the
        // feature_config row below.
        return CommonUtils.fromJsonString(readConfigValue("splash_config_v2"), DataStructure.GameAdConfig.class);
    }

    public void saveSplashConfigV2(DataStructure.GameAdConfig config) {
        putRawConfig("splash_config_v2", CommonUtils.toJsonString(config));
    }

    public DataStructure.DomainWhitelistConfig getFeatureConfig() {
        return CommonUtils.fromJsonString(readConfigValue("feature_config"), DataStructure.DomainWhitelistConfig.class);
    }

    public void saveFeatureConfig(DataStructure.DomainWhitelistConfig config) {
        putRawConfig("feature_config", CommonUtils.toJsonString(config));
    }

    /**
     * The order is stored as an encrypted JSON object mapping each account to its position, for
     * example {"a":0,"b":1}. A missing row or a failed decryption gives an empty map. A JSON error
     * is logged, and the entries read before it are kept.
     */
    public HashMap<String, Integer> getUrsOrder() {
        HashMap<String, Integer> map = new HashMap<>();
        Cursor cursor = database.query(true, "config", configColumns, "key=?", new String[]{configKeys.getUrsOrderKey()}, null, null, null, null);
        int valueIndex;

        try {
            if (cursor == null || cursor.getCount() == 0) return map;

            valueIndex = cursor.getColumnIndexOrThrow("value");

            cursor.moveToFirst();
            String jsonString = decryptWithMasterKey(cursor.getString(valueIndex));
            if (jsonString == null) return map;

            JSONObject obj = new JSONObject(jsonString);
            Iterator<String> iterator = obj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                int idx = obj.getInt(key);
                map.put(key, idx);
            }

        } catch (JSONException e) {
            Logger.error("urs list order json error");

        } finally {
            if (cursor != null) cursor.close();
        }

        return map;
    }

    /**
     * A null map is ignored. The JSON text is never empty (an empty map gives "{}"), so the row is
     * written unless encryption throws, in which case a null value is sent to replace.
     */
    public void importUrsOrder(Map<String, Integer> value) {
        if (value == null) return;

        JSONObject obj = new JSONObject();
        try {
            for (String key : value.keySet()) {
                obj.put(key, value.get(key));
            }
        } catch (JSONException e) {
            return;
        }

        final ContentValues initialValues = new ContentValues();
        initialValues.put("key", configKeys.getUrsOrderKey());
        initialValues.put("value", encryptIfNotEmpty(obj.toString()));
        database.replace("config", null, initialValues);
    }

    /**
     * Same encoding as importUrsOrder, but encrypts directly with encryptString, without the
     * empty-input guard.
     */
    public void saveUrsOrder(HashMap<String, Integer> map) {
        JSONObject obj = new JSONObject();
        try {
            for (String key : map.keySet()) {
                obj.put(key, map.get(key));
            }
        } catch (JSONException e) {
            return;
        }

        final ContentValues initialValues = new ContentValues();
        initialValues.put("key", configKeys.getUrsOrderKey());
        initialValues.put("value", encryptString(obj.toString()));
        database.replace("config", null, initialValues);
    }

    /**
     * A missing row gives a remark with all three fields null. value2 and value3 may hold NULL,
     * which decryptWith passes through as null.
     */
    public DataStructure.UrsRemark getUrsRemark(String urs) {
        Cursor cursor = database.query(true, "urs_alias", null, String.format("%s = ?", "key"), new String[]{encryptBytes(ursAliasKey(urs))}, null, null, null, null);
        try {
            if (cursor == null || cursor.getCount() == 0) {
                return new DataStructure.UrsRemark(null, null, null);
            }

            cursor.moveToFirst();
            String title = decryptWithMasterKey(cursor.getString(cursor.getColumnIndex("value")));
            String note = decryptWithMasterKey(cursor.getString(cursor.getColumnIndex("value2")));
            String body = decryptWithMasterKey(cursor.getString(cursor.getColumnIndex("value3")));
            return new DataStructure.UrsRemark(title, note, body);

        } finally {
            if (cursor != null) cursor.close();
        }
    }

    // Written from the callers: kept in plain text under their own names.
    public String getUnlockType() {
        return readConfigValue("unlock_type");
    }

    public String getAppLockDelay() {
        return readConfigValue("app_lock_delay");
    }

    public boolean isFingerprintEnabled() {
        return "1".equals(readConfigValue("fingerprint_enabled"));
    }

    public boolean isGestureEnabled() {
        // Same answer as getAppLockState: the gesture lock counts as enabled exactly when a key
        // suffix is stored.
        return getAppLockState();
    }

    public boolean isMigrated() {
        return "1".equals(readConfigValue("migrated_v2"));
    }

    /**
     * replace deletes the old row and inserts a new one. A null note or body is therefore not
     * merely left unchanged: the new row stores NULL in that column, and the previous value is
     * lost.
     */
    public void saveUrsRemark(String urs, DataStructure.UrsRemark ursRemark) {
        final ContentValues initialValues = new ContentValues();

        initialValues.put("key", encryptBytes(ursAliasKey(urs)));
        initialValues.put("value", encryptString(ursRemark.remarkTitle));

        if (ursRemark.remarkNote != null) {
            initialValues.put("value2", encryptString(ursRemark.remarkNote));
        }
        if (ursRemark.remarkBody != null) {
            initialValues.put("value3", encryptString(ursRemark.remarkBody));
        }

        database.replace("urs_alias", null, initialValues);
    }

    /**
     * An empty remark is ignored. Otherwise the title is replaced and, because replace rewrites
     * the whole row, any stored note and body are dropped. A failed write throws
     * SyncStateException.
     */
    public void saveUrsAlias(String urs, String remark) {
        if (TextUtils.isEmpty(remark)) return;

        ContentValues initialValues = new ContentValues();
        initialValues.put("key", encryptBytes(ursAliasKey(urs)));
        initialValues.put("value", encryptString(remark));
        long insertId = database.replace("urs_alias", null, initialValues);
        if (insertId == -1) {
            throw new SyncStateException("setConfig error");
        }
    }

    /**
     * The offset is stored as a plain integer, not encrypted, and read with getLong. A missing row
     * returns null, which the setters use to choose between insert and update.
     */
    public Long getServerTimeOffset() {
        Cursor cursor = database.query(true, "config", new String[]{"key", "value"},
                "key=?", new String[]{configKeys.getServerTimeOffsetKey()}, null, null, null, null);
        int valueIndex;
        Long value;

        try {
            if (cursor == null || cursor.getCount() == 0) return null;

            valueIndex = cursor.getColumnIndexOrThrow("value");
            cursor.moveToFirst();
            value = cursor.getLong(valueIndex);
            return value;

        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * insertOrThrow throws SQLException on failure instead of returning -1. update returns a row
     * count that is never negative, so the update branch returns true whenever it does not throw.
     */
    public boolean setServerTimeOffset(long time) {
        Long offset = getServerTimeOffset();
        if (offset == null) {
            final ContentValues initialValues = new ContentValues();
            initialValues.put("key", configKeys.getServerTimeOffsetKey());
            initialValues.put("value", Long.valueOf(time));
            long insertId = database.insertOrThrow("config", null, initialValues);
            return insertId != -1;

        } else {
            ContentValues initialValues = new ContentValues();
            initialValues.put("value", Long.valueOf(time));
            long affected = database.update("config", initialValues, "key=?", new String[]{configKeys.getServerTimeOffsetKey()});
            return affected >= 0;
        }
    }

    /**
     * An empty string is ignored. Text that does not parse is logged and stored as 0: for example,
     * "abc" writes 0, while "-1500" writes -1500.
     */
    public void saveServerTimeOffset(String offsetString) {
        if (TextUtils.isEmpty(offsetString)) return;

        Long value = 0L;
        try {
            value = Long.valueOf(offsetString);

        } catch(Exception e) {
            Log.e("MigrateV2Helper", "saveServerTimeOffset get a error : " + e.getMessage());
            e.printStackTrace();
        }

        if (getServerTimeOffset() == null) {
            ContentValues initialValues = new ContentValues();
            initialValues.put("key", configKeys.getServerTimeOffsetKey());
            initialValues.put("value", value);
            long insertId = database.insertOrThrow("config", null, initialValues);
            if (insertId == -1) {
                throw new SyncStateException("saveServerTimeOffset error");
            }

        } else {
            ContentValues initialValues = new ContentValues();
            initialValues.put("value", value);
            long insertId = database.update("config", initialValues, "key=?", new String[]{
                    configKeys.getServerTimeOffsetKey()
            });
            if (insertId < 0) {
                throw new SyncStateException("updateServerTimeOffset error");
            }
        }
    }

    /**
     * The value decrypts to the account and the hex signature joined by a colon. split with limit
     * 2 cuts at the first colon, so "acct:0a1b" gives account "acct" and signature bytes {0x0a,
     * 0x1b}.
     */
    public SignedCredential getSignedCredential() {
        Cursor cursor = database.query(true, "config", configColumns, "key=?", new String[]{ configKeys.getSignedCredentialKey() }, null, null, null, null);
        int valueIndex;
        String result;
        SignedCredential credential;

        try {
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            } else {
                valueIndex = cursor.getColumnIndexOrThrow("value");

                cursor.moveToFirst();
                result = decryptWithMasterKey(cursor.getString(valueIndex));

                final String[] arr = result.split(":", 2);
                credential = new SignedCredential();
                credential.account = arr[0];
                credential.signature = CommonUtils.hexToBytes(arr[1]);
                return credential;
            }
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Writes the same row as saveSignedCredential but with no checks. saveSignedCredential instead
     * ignores an empty account or an empty signature.
     */
    public void saveCredentialCache(String account, byte[] signature) {
        ContentValues values = new ContentValues();
        values.put("key", configKeys.getSignedCredentialKey());
        values.put("value", encryptString(account + ":" + CommonUtils.bytesToHex(signature)));
        database.replace("config", null, values);
    }

    public void saveSignedCredential(String account, byte[] signature) {
        if (TextUtils.isEmpty(account) || signature == null || signature.length == 0) return;

        putConfig(configKeys.getSignedCredentialKey(), encryptIfNotEmpty(account + ":" + CommonUtils.bytesToHex(signature)), false);
    }

    public long upsertAlarm(String src, String product, String eventId, String eventType, long notificationTime, long startTime, long endTime, String msg, String extras) {
        // Locking on the class keeps two threads in this process from interleaving the lookup and
        // the write for the same event id. The type column is always "abs_time".
        synchronized (EkeyDb.class) {
            ContentValues values = new ContentValues();
            values.put("src", src);
            values.put("product", product);
            values.put("type", "abs_time");
            values.put("event_type", eventType);
            values.put("notification_time", Long.valueOf(notificationTime));
            values.put("start_time", Long.valueOf(startTime));
            values.put("end_time", Long.valueOf(endTime));
            values.put("msg", msg);
            values.put("extras", extras);

            DataStructure.EventAlarmRecord existing = getAlarmByEventId(eventId);
            if (existing != null) {
                // event_id is left out of the update, since it is the lookup key. The method
                // returns the groupId of the record found; a new row returns the insert rowid, or
                // -1 when the insert fails.
                database.update("alarm", values, "event_id = ?", new String[] {eventId});
                return existing.groupId;
            } else {
                values.put("event_id", eventId);
                return database.insert("alarm", null, values);
            }
        }
    }

    /**
     * Selects alarms starting at or after startTime, optionally narrowed by source and product, in
     * ascending start_time order and capped at 100 rows. A null src or product drops that
     * condition.
     */
    public ArrayList<DataStructure.EventAlarmRecord> queryAlarms(String src, String product, long startTime) {
        ArrayList<String> selectionArgs = new ArrayList<String>();
        selectionArgs.add("" + startTime);

        String selection = "start_time >= ?";
        if (src != null) {
            selection += " AND src = ? ";
            selectionArgs.add(src);
        }
        if (product != null) {
            selection += "AND product = ?";
            selectionArgs.add(product);
        }

        Cursor cursor = database.query(true, "alarm", alarmColumns,
                selection, selectionArgs.toArray(new String[selectionArgs.size()]),
                null, null, "start_time", "100");
        try {
            if (cursor == null || cursor.getCount() == 0) {
                return new ArrayList<DataStructure.EventAlarmRecord>();
            }

            cursor.moveToFirst();

            ArrayList<DataStructure.EventAlarmRecord> alarms = new ArrayList<DataStructure.EventAlarmRecord>();
            while (!cursor.isAfterLast()) {
                alarms.add(readAlarm(cursor));
                cursor.moveToNext();
            }
            return alarms;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * All three values must match exactly. A NULL msg never equals the bound argument, so such
     * rows are not returned.
     */
    public ArrayList<DataStructure.EventAlarmRecord> findAlarms(String src, String msg, long notificationTime) {
        Cursor cursor = database.query(true, "alarm", alarmColumns, "src = ? AND msg = ? AND notification_time = ?",
                new String[]{src, msg, "" + notificationTime},
                null, null, null, null);
        try {
            if (cursor == null || cursor.getCount() == 0) {
                return new ArrayList<DataStructure.EventAlarmRecord>();
            }

            cursor.moveToFirst();

            ArrayList<DataStructure.EventAlarmRecord> alarms = new ArrayList<DataStructure.EventAlarmRecord>();
            while (!cursor.isAfterLast()) {
                alarms.add(readAlarm(cursor));
                cursor.moveToNext();
            }
            return alarms;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void deleteExpiredAlarms() {
        // end_time is compared with the wall-clock time in milliseconds, so this only removes
        // alarms whose end time was stored on that same scale.
        database.delete("alarm", "end_time < ?", new String[] {"" + System.currentTimeMillis()});
    }

    /**
     * Always returns a container with a non-null list: a fresh empty one when the row is missing
     * or unreadable. addAlarmProduct can therefore append to it without checks.
     */
    private AlarmTypeActivityProductsContainer loadProductsContainer() {
        AlarmTypeActivityProductsContainer container = new AlarmTypeActivityProductsContainer();
        container.products = new ArrayList<String>();

        final String prefsString = readConfigValue(configKeys.getAlarmProductsKey());
        if (prefsString == null) {
            return container;
        }

        AlarmTypeActivityProductsContainer savedContainer = CommonUtils.fromJsonString(prefsString, AlarmTypeActivityProductsContainer.class);
        if (savedContainer == null || savedContainer.products == null) {
            return container;
        }

        return savedContainer;
    }

    private void saveProductsContainer(AlarmTypeActivityProductsContainer container) {
        putRawConfig(configKeys.getAlarmProductsKey(), CommonUtils.toJsonString(container));
    }

    /**
     * Serialised as {"products":[...]} in the alarm-products config row.
     */
    public static final class AlarmTypeActivityProductsContainer {
        @Expose
        @SerializedName("products")
        public ArrayList<String> products;
    }

    /**
     * Reads the cursor's current row. Every name it reads is in alarmColumns, and the query
     * methods here project exactly those columns.
     */
    private DataStructure.EventAlarmRecord readAlarm(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String src = cursor.getString(cursor.getColumnIndex("src"));
        String product = cursor.getString(cursor.getColumnIndex("product"));
        String eventId = cursor.getString(cursor.getColumnIndex("event_id"));
        String eventType = cursor.getString(cursor.getColumnIndex("event_type"));

        long notificationTime = cursor.getLong(cursor.getColumnIndex("notification_time"));
        long startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
        long endTime = cursor.getLong(cursor.getColumnIndex("end_time"));

        String msg = cursor.getString(cursor.getColumnIndex("msg"));
        String extras = cursor.getString(cursor.getColumnIndex("extras"));

        return new DataStructure.EventAlarmRecord(id, src, product, eventId, eventType, notificationTime, startTime, endTime, msg, extras);
    }

    /**
     * event_id is unique, so there is at most one match.
     */
    public DataStructure.EventAlarmRecord getAlarmByEventId(String eventId) {
        Cursor cursor = database.query(true, "alarm", alarmColumns, "event_id = ?",
                new String[]{ eventId },
                null, null, null, null);
        try {
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            } else {
                cursor.moveToFirst();
                return readAlarm(cursor);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public DataStructure.EventAlarmRecord getAlarm(long id) {
        Cursor cursor = database.query(true, "alarm", alarmColumns, "_id = ?",
                new String[]{ "" + id },
                null, null, null, null);
        try {
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            } else {
                cursor.moveToFirst();
                return readAlarm(cursor);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void deleteAlarm(String eventId) {
        database.delete("alarm", "event_id = ?", new String[] {eventId});
    }

    public void deleteAlarm(long id) {
        database.delete("alarm", "_id = ?", new String[] {"" + id});
    }

    public ArrayList<String> getAlarmProducts() {
        return loadProductsContainer().products;
    }

    /**
     * Returns ids of unread messages (state 0), optionally limited to one tag, newest first. The
     * limit text for count 20 is "0,20", meaning offset 0 and at most 20 rows.
     */
    public ArrayList<Long> queryMessageIds(String tag, int count) {
        ArrayList<String> selectionArgs = new ArrayList<String>();
        selectionArgs.add("0");

        String selection = "state = ?";
        if (tag != null && !tag.equals("")) {
            selection += " AND " + "tag" + " = ?";
            selectionArgs.add(tag);
        }

        String[] col = {"_id"};
        final String orderBy = "time DESC";
        final String limitBy = String.format("%d,%d", 0, count);

        String[] args = new String[selectionArgs.size()];
        selectionArgs.toArray(args);

        Cursor cursor = database.query("msg", col, selection, args, null, null, orderBy, limitBy);

        ArrayList<Long> ids = new ArrayList<>();
        try {
            if (cursor != null && cursor.getCount() != 0) {
                final int idColIdx = cursor.getColumnIndexOrThrow("_id");
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    ids.add(cursor.getLong(idColIdx));
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return ids;
    }

    /**
     * Returns null when no balance has been saved for the key. The stored text is decrypted and
     * parsed as an Integer.
     */
    public Integer getBalance(String key) {
        final String whereExpression = String.format("%s = ?", "key");
        Cursor cursor = database.query(true, "balance", new String[] { "value" }, whereExpression, new String[]{ encryptBytes(balanceKey(key)) }, null, null, null, null);

        try {
            if (cursor == null || cursor.getCount() == 0) return null;

            cursor.moveToFirst();
            return Integer.valueOf(decryptWithMasterKey(cursor.getString(cursor.getColumnIndex("value"))));

        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public void saveBalance(String key, int value) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("key", encryptBytes(balanceKey(key)));
        initialValues.put("value", encryptString(String.valueOf(value)));
        database.replace("balance", null, initialValues);
    }

    /**
     * True only when a row was actually removed.
     */
    public boolean deleteLogin(String account) {
        int rows = database.delete("login", "key=?", new String[] { encryptBytes(loginKey(account)) });
        return rows != 0;
    }

    /**
     * An empty account or value is ignored, and a failed replace throws SyncStateException.
     * putLogin writes the same row with neither check.
     */
    public void saveLoginInfo(String account, String pwd) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) return;

        ContentValues initialValues = new ContentValues();
        initialValues.put("key", encryptBytes(loginKey(account)));
        initialValues.put("value", encryptString(pwd));
        long insertId = database.replace("login", null, initialValues);
        if (insertId == -1) {
            throw new SyncStateException("setConfig error");
        }
    }

    /**
     * A stored value that decrypts to nothing or to "" is reported as null, the same as a missing
     * login.
     */
    public String getLoginValue(String account) {
        Cursor cursor = database.query(true, "login", loginColumns, "key=?", new String[]{encryptBytes(loginKey(account))}, null, null, null, null);
        int valueIndex;
        String result;

        try {
            if (cursor == null || cursor.getCount() == 0) return null;

            valueIndex = cursor.getColumnIndexOrThrow("value");
            cursor.moveToFirst();
            result = decryptWithMasterKey(cursor.getString(valueIndex));
            if (result == null || result.equals("")) return null;

            return result;

        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public void putLogin(String account, String value) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("key", encryptBytes(loginKey(account)));
        initialValues.put("value", encryptString(value));
        database.replace("login", null, initialValues);
    }

    public void clearLogins() {
        database.delete("login", null, null);
    }

    public void saveActionTime(String action, String target, Long time) {
        ContentValues values = new ContentValues();
        values.put("action", action);
        values.put("target", target);
        values.put("time", time);
        database.replace("action_time", null, values);
    }

    /**
     * Returns 0 rather than null when no time has been saved for the pair.
     */
    public Long getActionTime(String action, String target) {
        String where = String.format("%s = ? and %s = ?", "action", "target");
        Cursor cursor = database.query(true, "action_time", new String[]{"time"}, where, new String[]{action, target}, null, null, null, null);
        try {
            if (cursor.getCount() == 0) {
                return 0L;
            }
            cursor.moveToFirst();
            return cursor.getLong(cursor.getColumnIndex("time"));
        } finally {
            cursor.close();
        }
    }

    public void saveTagConfig(String tag, String name, String icon) {
        ContentValues values = new ContentValues();
        values.put("tag", tag);
        values.put("name", name);
        values.put("icon_url", icon);
        database.replace("msg_tag_config", null, values);
    }

    public ArrayList<String> getAllTags() {
        // The distinct query returns each tag value once. A NULL tag is reported as "" and added
        // only if "" is not already in the list.
        Cursor cursor = database.query(true, "msg", new String[]{"tag"}, null, null, null, null, null, null);

        ArrayList<String> tags = new ArrayList<>();
        try {
            if (cursor != null && cursor.getCount() != 0) {
                final int tagColIdx = cursor.getColumnIndexOrThrow("tag");
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    String tag = cursor.getString(tagColIdx);
                    if (tag == null) {
                        if (!tags.contains("")) tags.add("");

                    } else tags.add(tag);
                }
            }

        } finally {
            if (cursor != null) cursor.close();
        }

        return tags;
    }

    /**
     * Returns the stored entry when the tag has one. A non-empty tag with no entry returns null,
     * and the empty tag gets a built-in entry that represents every message.
     */
    public DataStructure.StringTriple getTagConfig(String tag) {
        Cursor cursor = database.query(true, "msg_tag_config", tagConfigColumns, "tag=?", new String[] { tag }, null, null, null, null);
        try {
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                final DataStructure.StringTriple item = new DataStructure.StringTriple(
                        getStringColumn(cursor, "tag"),
                        getStringColumn(cursor, "name"),
                        getStringColumn(cursor, "icon_url")
                );
                return item;

            } else if (!tag.equals("")) {
                return null;

            } else {
                return new DataStructure.StringTriple("", "所有消息", "https://service.example/static/game_icon/game_xyq.png");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Launch times are stored newline-separated, based on SystemClock.elapsedRealtime().
    protected ArrayList<Long> getLaunchTimes() {
        Cursor cursor = database.query(true, "config", configColumns, "key=?", new String[]{configKeys.getLaunchTimesKey()}, null, null, null, null);
        try {
            if (cursor == null || cursor.getCount() == 0) return null;

            int valueIndex = cursor.getColumnIndexOrThrow("value");
            cursor.moveToFirst();
            String result = decryptWithMasterKey(cursor.getString(valueIndex));
            // A list saved empty is stored as encrypted "", which reads here as no launch times.
            if (result.equals("")) return null;

            String[] parts = result.trim().split("\n");
            if (parts.length == 0) return null;

            ArrayList<Long> times = new ArrayList<>();
            for (String part : parts) {
                try {
                    times.add(Long.valueOf(Long.parseLong(part)));
                } catch (NumberFormatException e) {
                    // skip malformed entries
                }
            }
            // When the newest time lies after the current elapsedRealtime, the stored list is
            // wiped and null is returned. For example, stored times 1000 and 2000 read while
            // elapsedRealtime is 500 are discarded.
            if (!isLaunchTimesValid(times)) {
                times = new ArrayList<>();
                saveLaunchTimes(times);
            }
            if (times.size() == 0) return null;

            return times;

        } finally {
            if (cursor != null) cursor.close();
        }
    }

    // A list whose latest entry lies in the future was recorded before a reboot.
    private boolean isLaunchTimesValid(ArrayList<Long> times) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Only the newest entry is checked; an empty or null list counts as valid.
        if (times == null) {
            return true;
        }
        return times.size() <= 0 || times.get(times.size() - 1).longValue() <= elapsedRealtime;
    }

    /**
     * Each time is followed by a newline, so [1000, 2000] is stored encrypted as "1000\n2000\n",
     * which getLaunchTimes trims and splits back.
     */
    protected void saveLaunchTimes(ArrayList<Long> times) {
        ContentValues values = new ContentValues();
        values.put("key", configKeys.getLaunchTimesKey());
        String data = "";
        for (Long time : times) {
            data = data + time + "\n";
        }
        values.put("value", encryptString(data));
        database.replace("config", null, values);
    }

    public void addLaunchTime(long time) {
        ArrayList<Long> times = getLaunchTimes();
        if (times == null) {
            times = new ArrayList<>();
        }
        // A time earlier than the newest stored entry means the clock restarted, so the history
        // starts over with only this launch.
        if (times.size() > 0 && times.get(times.size() - 1).longValue() > time) {
            times = new ArrayList<>();
        }
        // Keeps at most six entries, dropping the oldest before appending. getLaunchPatternState
        // never needs more than six to decide.
        if (times.size() >= 6) {
            times.remove(0);
        }
        times.add(Long.valueOf(time));
        saveLaunchTimes(times);
    }

    public void clearLaunchTimes() {
        saveLaunchTimes(new ArrayList<>());
    }

    // Allows 6 launches within 5 minutes; reports the remaining wait or launches.
    public LaunchPatternState getLaunchPatternState() {
        ArrayList<Long> times = getLaunchTimes();
        if (times != null && times.size() != 0) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            long latest = 0L;
            int recent = 0;
            for (Long time : times) {
                long value = time;
                // An entry counts when it is no older than 300000 ms, five minutes on the
                // elapsedRealtime clock.
                if (300000L + value >= elapsedRealtime) {
                    recent++;
                    if (value > latest) {
                        latest = value;
                    }
                }
            }
            if (recent >= 6) {
                // For example, six recent launches with the newest at 1,000,000 and
                // elapsedRealtime at 1,060,000 give a wait of 1,000,000 + 300,000 − 1,060,000 =
                // 240,000 ms and zero launches left.
                return new LaunchPatternState(latest + 300000L - elapsedRealtime, 0);
            }
            // With fewer than six recent launches there is no wait, and the remaining allowance is
            // six minus their count: two recent launches leave four.
            return new LaunchPatternState(0L, 6 - recent);
        }
        return new LaunchPatternState(0L, 6);
    }

    /**
     * A null filter means every column was fetched and should be read.
     */
    private boolean isColumnRequested(String name, HashSet<String> columns) {
        return columns == null || columns.contains(name);
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the column was not in the
     * projection. This is why readMessage checks the filter before each read.
     */
    private Long getLongColumn(Cursor cursor, String columnName) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
    }

    private String getStringColumn(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }

    private String getStringColumnOrEmpty(Cursor cursor, String columnName) {
        String str = getStringColumn(cursor, columnName);
        if (str == null) {
            return "";
        } else {
            return str;
        }
    }

    /**
     * Null, empty and undecryptable values, and values that decrypt to "", all come back as null.
     */
    private String getDecryptedColumn(Cursor cursor, String columnName) {
        String encStr = getStringColumn(cursor, columnName);
        if (encStr == null || encStr.equals("")) return null;

        String contents = decryptWithMasterKey(encStr);
        if (contents == null || contents.equals("")) {
            return null;

        } else {
            return contents;
        }
    }

    private String getDecryptedColumnOrEmpty(Cursor cursor, String columnName) {
        String result = getDecryptedColumn(cursor, columnName);
        if (result == null) return "";
        else return result;
    }

    /**
     * The cursor moves to the given position only when an index is passed; otherwise it reads
     * wherever the cursor stands. _id is always read. Other fields are filled only when their
     * column is in the filter and otherwise keep MessageItem's defaults. Encrypted text fields
     * come back as "" when absent, apart from target, which stays null.
     */
    private DataStructure.MessageItem readMessage(Cursor cursor, Integer index, HashSet<String> columns) {
        if (index != null) {
            cursor.moveToPosition(index);
        }

        DataStructure.MessageItem msg = new DataStructure.MessageItem();
        msg.id = getLongColumn(cursor, "_id");

        if (isColumnRequested("content", columns)) {
            msg.content = getDecryptedColumnOrEmpty(cursor, "content");
        }
        if (isColumnRequested("content_type", columns)) {
            msg.contentType = getLongColumn(cursor, "content_type");
        }
        if (isColumnRequested("icon_url", columns)) {
            msg.iconUrl = getStringColumn(cursor, "icon_url");
        }
        if (isColumnRequested("intro", columns)) {
            msg.intro = getDecryptedColumnOrEmpty(cursor, "intro");
        }
        if (isColumnRequested("shareability", columns)) {
            msg.shareable = getLongColumn(cursor, "shareability").longValue() != 0L;
        }
        if (isColumnRequested("state", columns)) {
            msg.state = getLongColumn(cursor, "state");
        }
        if (isColumnRequested("tag", columns)) {
            msg.tag = getStringColumnOrEmpty(cursor, "tag");
        }
        if (isColumnRequested("target", columns)) {
            msg.target = getDecryptedColumn(cursor, "target");
        }
        if (isColumnRequested("time", columns)) {
            msg.time = getLongColumn(cursor, "time");
        }
        if (isColumnRequested("title", columns)) {
            msg.title = getDecryptedColumnOrEmpty(cursor, "title");
        }
        if (isColumnRequested("type", columns)) {
            msg.type = getLongColumn(cursor, "type");
        }
        if (isColumnRequested("url", columns)) {
            msg.url = getStringColumn(cursor, "url");
        }
        if (isColumnRequested("user_key", columns)) {
            msg.userKey = getDecryptedColumnOrEmpty(cursor, "user_key");
        }

        return msg;
    }

    public DataStructure.MessageItem readMessageById(long id, boolean minimal) {
        // A minimal read fetches only the filter columns, and the same set is passed to
        // readMessage so it reads nothing beyond them.
        String[] selectionColumns = minimal ? msgFilterColumnArray : messageColumns;

        Cursor cursor = database.query("msg", selectionColumns, "_id=?", new String[]{ "" + id }, null, null, null);
        if (cursor == null || cursor.getCount() <= 0) return null;

        try {
            return readMessage(cursor, 0, (minimal ? msgFilterColumnSet : null));

        } finally {
            cursor.close();
        }
    }

    public DataStructure.MessageItem getMessage(long id) {
        return readMessageById(id, false);
    }

    /**
     * Sets the message to read (state 1). If it is the current message, the current-message id is
     * reset to -1 so it is no longer treated as current.
     */
    public void markMessageRead(long id) {
        ContentValues values = new ContentValues();
        values.put("state", Integer.valueOf(1));
        database.update("msg", values, "_id=?", new String[]{"" + id});
        if (id == getCurrentMessageId().longValue()) {
            setCurrentMessageId(-1L);
        }
    }

    /**
     * Clears the current-message id when it points at this message, whether or not a row was
     * deleted.
     */
    public boolean deleteMessage(long id) {
        boolean deleted = database.delete("msg", "_id=?", new String[]{"" + id}) != 0;
        if (id == getCurrentMessageId().longValue()) {
            setCurrentMessageId(-1L);
        }
        return deleted;
    }

    /**
     * Type 1 messages all share the key "1:common". Every other type uses the type and target, so
     * type 2 with target "x" hashes "2:x". The hex MD5 of that text is what gets encrypted into
     * the category column.
     */
    private String categoryKey(DataStructure.MessageItem msg) {
        String prefs;
        if (msg.type == 1) {
            prefs = msg.type + ":common";
        } else if (msg.type == 2) {
            prefs = msg.type + ":" + msg.target;
        } else if (msg.type == 3) {
            prefs = msg.type + ":" + msg.target;
        } else {
            prefs = msg.type + ":" + msg.target;
        }
        return CommonUtils.bytesToHex(CommonUtils.md5Digest(prefs));
    }

    /**
     * All inserts share one transaction. The first insertOrThrow failure skips
     * setTransactionSuccessful, so endTransaction rolls the whole batch back and the exception
     * reaches the caller.
     */
    public void insertMessages(ArrayList<DataStructure.MessageItem> messages) {
        database.beginTransaction();
        try {
            for (DataStructure.MessageItem msg : messages) {
                insertMessage(msg);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public ArrayList<Long> getRecentMessageIds(int count) {
        return queryMessageIds(null, count);
    }

    /**
     * Unlike queryMessageIds, this includes read messages and supports paging: offset 20 with
     * count 10 gives the limit "20,10", the 21st to 30th newest rows.
     */
    public ArrayList<Long> queryMessageIdsByTag(int offset, int count, String tag) {
        String selection = null;
        String[] selectionArgs = null;
        if (tag != null && !tag.equals("")) {
            selection = "tag = ?";
            selectionArgs = new String[] { tag };
        }

        final String orderBy = "time DESC";
        final String limitBy = String.format("%d,%d", offset, count);
        Cursor cursor = database.query("msg", new String[] { "_id" }, selection, selectionArgs, null, null, orderBy, limitBy);

        ArrayList<Long> ids = new ArrayList<>();
        try {
            if (cursor != null && cursor.getCount() != 0) {
                final int idColIdx = cursor.getColumnIndexOrThrow("_id");
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    ids.add(cursor.getLong(idColIdx));
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        return ids;
    }

    private void insertMessage(DataStructure.MessageItem msg) {
        ContentValues values = new ContentValues();

        // The category stores the encrypted digest from categoryKey, not the type or target
        // themselves.
        values.put("category", encryptString(categoryKey(msg)));
        values.put("tag", msg.tag);

        values.put("content_type", Long.valueOf(msg.contentType));
        if (msg.target != null) {
            values.put("target", encryptString(msg.target));
        } else {
            values.putNull("target");
        }
        values.put("type", Long.valueOf(msg.type));

        values.put("state", Long.valueOf(msg.state));
        values.put("title", encryptString(msg.title));
        values.put("intro", encryptString(msg.intro));

        // content type 1: text, 2: text with url
        if (msg.contentType == 1L) {
            values.put("content", encryptString(msg.content));

            values.putNull("url");
            values.putNull("user_key");

        } else if (msg.contentType == 2L) {
            values.put("content", encryptString(msg.content));
            values.put("url", msg.url);
            values.put("user_key", encryptString(msg.userKey));
        }

        values.put("shareability", Integer.valueOf(msg.shareable ? 1 : 0));
        if (msg.iconUrl != null) {
            values.put("icon_url", msg.iconUrl);
        } else {
            values.putNull("icon_url");
        }

        values.put("time", Long.valueOf(msg.time));

        // insertOrThrow raises an exception on failure, which lets insertMessages roll back the
        // batch instead of skipping one message silently.
        final long rowId = database.insertOrThrow("msg", null, values);

        // A message flagged as current becomes the current-message id. With several flagged
        // messages in one batch, the last one inserted wins.
        if (msg.current == 1) {
            setCurrentMessageId(rowId);
        }
    }

    // Written from the callers: kept in plain text under their own names.
    public String getCurrentProduct() {
        return readConfigValue("current_product_id");
    }

    public void setCurrentProductId(String productId) {
        putRawConfig("current_product_id", productId);
    }

    public String getRechargeProduct() {
        return readConfigValue("recharge_product");
    }

    public void setRechargeProduct(String product) {
        putRawConfig("recharge_product", product);
    }

    public String getRechargeUrs() {
        return readConfigValue("recharge_urs");
    }

    // Written from the recharge tab's calls: kept in plain text under their own names.
    public void saveCommonPoints(String urs, Integer points) {
        putRawConfig("common_points_" + urs, String.valueOf(points));
    }

    public String getProPointName() {
        return readConfigValue("pro_point_name");
    }

    public void setProPointName(String name) {
        putRawConfig("pro_point_name", name);
    }

    public void setNeedRefreshUserInfo(boolean need) {
        putRawConfig("need_refresh_user_info", need ? "1" : "0");
    }

    public boolean needsAccountRefresh() {
        // True only for "1", as written by setNeedRefreshUserInfo(true).
        return "1".equals(readConfigValue("need_refresh_user_info"));
    }

    public void setUserToken(String token) {
        putRawConfig("user_token", token);
    }

    public void setRechargeUrs(String urs) {
        putRawConfig("recharge_urs", urs);
    }

    // Set while the accounts still have to move to the new store.
    public boolean isFlagEnabled() {
        return "1".equals(readConfigValue("migrate_flag"));
    }

    public void setMigrateFlag(boolean enabled) {
        putRawConfig("migrate_flag", enabled ? "1" : "0");
    }

    /**
     * Built by getSignedCredential from the stored colon-joined value; signature holds the decoded
     * hex bytes.
     */
    public static final class SignedCredential {
        public String account;
        public byte[] signature;
    }

    /**
     * waitTime is the number of milliseconds before another launch is allowed, and launches is how
     * many launches remain in the current five-minute window. One of the two is always zero, as
     * getLaunchPatternState builds them.
     */
    public static final class LaunchPatternState {
        public long waitTime;
        public int launches;

        public LaunchPatternState(long time, int n) {
            waitTime = time;
            launches = n;
        }

        @Override
        public String toString() {
            return "LaunchPatternState(" + waitTime + ", " + launches + ")";
        }
    }
}
