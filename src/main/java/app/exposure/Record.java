/*
 * Mutable page-view entry pairing a PageInfo with timestamps, identity strings, a parent record
 * and a fallback flag.
 */
package app.exposure;

import app.pageinfo.PageInfo;

public class Record {
    public PageInfo info;
    public long createdAt;
    public long updatedAt;
    public String tag;
    public String key;
    public String source;
    public String label;
    public Record parent;
    public boolean fallback;

    public Record(PageInfo info) {
        super();
        this.info = info;
    }
}
