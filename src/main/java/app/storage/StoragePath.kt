/*
 * Wraps a fixed string as the PathSpec path, set once at construction.
 */
package app.storage

/** 极简字符串包装。 */
class StoragePath(pathValue: String) : PathSpec {
    override val path: String = pathValue
}
