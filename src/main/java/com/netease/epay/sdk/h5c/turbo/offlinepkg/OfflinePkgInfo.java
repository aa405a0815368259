/*
 * Maps one installed offline package to a row of the OfflinePkgInfo table, using DataSupport
 * annotations. The id field is the primary key (pkg_id). The static helpers ignore a null argument
 * and turn failed save, update and delete results into reported exceptions instead of return
 * values. queryAll reads every row through a cursor into new instances.
 */
package com.netease.epay.sdk.h5c.turbo.offlinepkg;

import android.database.Cursor;

import com.netease.epay.sdk.base.db.DataSupport;
import com.netease.epay.sdk.base.db.DbHelper;
import com.netease.epay.sdk.base.db.anno.ColumnField;
import com.netease.epay.sdk.base.db.anno.PrimaryKey;
import com.netease.epay.sdk.base.db.anno.TableName;
import com.netease.epay.sdk.base.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.List;

@TableName(OfflinePkgInfo.TABLE_NAME)
public class OfflinePkgInfo extends DataSupport {
    public static final String TABLE_NAME = "OfflinePkgInfo";

    @ColumnField("pkg_md5")
    public String md5;

    @ColumnField("pkg_url")
    public String url;

    /**
     * Primary key. checkUpdate keys its local map by this value and sends it as "packageId".
     */
    @PrimaryKey("pkg_id")
    public String id;

    @ColumnField("pkg_name")
    public String name;

    @ColumnField("pkg_version")
    public int version;

    /**
     * pkg.save() returning -1 is taken as failure. The error message carries name and version,
     * e.g. "pay-3 save failed".
     */
    public static void save(OfflinePkgInfo pkg) {
        if (pkg == null) {
            return;
        }

        long result = pkg.save();
        if (result == -1) {
            ExceptionUtil.handleException(new Exception(String.format("%s-%s save failed", pkg.name, pkg.version)), "EP5C29");
        }
    }

    public static void update(OfflinePkgInfo pkg) {
        if (pkg == null) {
            return;
        }

        // Zero affected rows counts as failure.
        int result = pkg.update();
        if (result == 0) {
            ExceptionUtil.handleException(new Exception(String.format("%s-%s update failed", pkg.name, pkg.version)), "EP5C30");
        }
    }

    public static void delete(OfflinePkgInfo pkg) {
        if (pkg == null) {
            return;
        }

        int result = pkg.delete();
        if (result <= 0) {
            ExceptionUtil.handleException(new Exception(String.format("%s-%s delete failed", pkg.name, pkg.version)), "EP5C44");
        }
    }

    /**
     * Returns a new list that is never null: empty when the cursor is null, and partial when a row
     * fails to load partway through. The exception is reported in that case, and the cursor is
     * closed in finally either way.
     */
    public static List<OfflinePkgInfo> queryAll() {
        Cursor cursor = DbHelper.getDbHelper(OfflinePkgInfo.TABLE_NAME)
                .query(TABLE_NAME, null, null, null, null, null, null);

        List<OfflinePkgInfo> result = new ArrayList<>();
        try {
            while (cursor != null && cursor.moveToNext()) {
                OfflinePkgInfo info = new OfflinePkgInfo();
                info.initFromCursor(cursor);
                result.add(info);
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C28");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    @Override
    public String toString() {
        // md5 and url are left out of this text.
        return "OfflinePkgInfo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", version=" + version +
                '}';
    }
}
