/*
 * Resolves a directory under a fixed app folder on the shared external storage root, or under the
 * system data directory when external storage isn't usable, creating it if missing.
 */
package app.storage

import android.os.Environment
import java.io.File

class ExternalRootDirTarget(
    private val filePath: PathSpec,
    override val module: StorageModule?
) : StorageTarget {
    private val appFolder = "/examplecorp/exampleapp"

    private fun isExternalAvailable(): Boolean =
        Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() ||
                !Environment.isExternalStorageRemovable()

    override fun resolveDir(): File {
        val baseDir = if (isExternalAvailable()) {
            File("${Environment.getExternalStorageDirectory()}$appFolder")
        } else {
            // This branch skips appFolder, so the spec path is joined directly onto the data
            // directory.
            Environment.getDataDirectory()
        }
        val dir = File("${baseDir.absolutePath}${File.separator}${filePath.path}")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }
}
