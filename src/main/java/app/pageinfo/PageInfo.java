/*
 * Holds only a public key field, null until a caller sets it.
 */
package app.pageinfo;

/**
 * The page an exposure record belongs to.
 */
public class PageInfo {
    public String key;
}
