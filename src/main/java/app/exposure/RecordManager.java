/*
 * Tracks page-view records in static shared state. Records and their first-seen times are stored
 * by tag. Three pointers follow navigation: saveRecord moves latest and previous, and
 * refreshRecord sets current. refreshRecord stamps the times, links the record to a parent chosen
 * by findFallback, makes it current and tells the listener whether it is an exposure candidate.
 */
package app.exposure;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class RecordManager {

    public static ExposureListener listener;
    public static final Map<String, Record> recordMap = new HashMap<>();
    public static final Map<String, Long> timestampMap = new HashMap<>();
    public static Record current = null;
    public static Record previous = null;
    public static Record latest = null;

    /**
     * Shifts the latest and previous pointers. A record whose key differs from latest pushes
     * latest into previous. A record with the same key replaces latest without touching previous,
     * except that the old latest is kept when current's parent has its tag. Example with current
     * unset: saving keys A, B, B leaves previous = A and latest = the second B.
     */
    public static void updateQueue(Record record) {
        if (record == null || TextUtils.isEmpty(record.tag))
            return;
        {
            if (latest == null) {
                latest = record;
            } else if (!TextUtils.equals(latest.key, record.key)) {
                previous = latest;
                latest = record;
            } else {
                Record parent = latest;
                latest = record;
                if (current != null) {
                    Record attachedParent = current.parent;
                    if (attachedParent != null && TextUtils.equals(attachedParent.tag, parent.tag)) {
                        latest = parent;
                    }
                }
            }
        }
    }

    /**
     * The first save of a tag fixes its timestamp; later saves of the same tag overwrite the
     * record but keep that time. The record must not be null.
     */
    public static void saveRecord(Record record) {
        if (TextUtils.isEmpty(record.tag))
            return;
        if (!timestampMap.containsKey(record.tag))
            timestampMap.put(record.tag, System.currentTimeMillis());
        recordMap.put(record.tag, record);
        updateQueue(record);
    }

    /**
     * Drops the tag from both maps; the current, previous and latest pointers are left as they
     * are.
     */
    public static void removeRecord(String tag) {
        if (TextUtils.isEmpty(tag))
            return;
        recordMap.remove(tag);
        timestampMap.remove(tag);
    }

    /**
     * When the record's key matches current's key, returns current's parent, so repeated refreshes
     * of one page keep the same parent. Otherwise returns previous, which may be null.
     */
    public static Record findFallback(Record record) {
        if (current != null && TextUtils.equals(current.key, record.key))
            return current.parent;
        if (previous != null)
            return previous;
        return null;
    }

    public static void refreshRecord(Record record) {
        if (record == null || TextUtils.isEmpty(record.tag) || record.info == null)
            return;
        {
            // Registers the record only if its tag is unknown; an existing entry is not replaced.
            Record actual = recordMap.get(record.tag);
            if (actual == null) {
                recordMap.put(record.tag, record);
            }
        }
        {
            record.updatedAt = System.currentTimeMillis();
        }
        {
            // createdAt comes from the first-seen time set by saveRecord; a record that was never
            // saved keeps its own createdAt.
            Long timestamp = timestampMap.get(record.tag);
            if (timestamp != null) {
                record.createdAt = timestamp.longValue();
            }
        }
        {
            // findFallback must run before current is reassigned, because it compares against the
            // old current.
            record.parent = findFallback(record);
            current = record;
        }
        // A PageInfo key of "-9999" or a fallback record is reported as removed, and any other
        // refreshed record as added. Nothing is sent when no listener is set.
        if (TextUtils.equals(record.info.key, "-9999") || record.fallback) {
            if (listener != null) {
                listener.onCandidateRemoved(record);
            }
        } else {
            if (listener != null) {
                listener.onCandidateAdded(record);
            }
        }
    }
}
