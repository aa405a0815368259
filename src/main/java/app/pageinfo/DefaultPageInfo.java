package app.pageinfo;

/**
 * The page of a record made before its page is known.
 */
public class DefaultPageInfo extends PageInfo {
}
