/*
 * Supplies the relative path that a storage target appends to its base directory.
 */
package app.storage

//文件路径
interface PathSpec {
    val path: String
}
