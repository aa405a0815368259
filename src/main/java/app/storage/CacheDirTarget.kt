/*
 * Resolves a directory in the app's cache area and creates it if missing. The external cache is
 * used when storage looks usable and internal isn't forced; otherwise the internal cache is used.
 * An optional gl level sits between that base and the PathSpec path.
 */
package app.storage

import android.content.Context
import android.os.Environment
import java.io.File

class CacheDirTarget(
    private val filePath: PathSpec,
    private val context: Context,
    private val withGlSubdir: Boolean,
    private val forceInternal: Boolean,
    override val module: StorageModule?
) : StorageTarget {

    private fun isExternalAvailable(): Boolean =
        Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() ||
                !Environment.isExternalStorageRemovable()

    override fun resolveDir(): File {
        // External storage also counts as usable when it isn't removable, even if unmounted.
        // externalCacheDir can still be null, hence the fallback.
        val baseDir = if (isExternalAvailable() && !forceInternal) {
            context.externalCacheDir ?: context.cacheDir
        } else {
            context.cacheDir
        }
        val dir = if (withGlSubdir) {
            File("${baseDir.absolutePath}${File.separator}gl".let { File(it).absolutePath } +
                    "${File.separator}${filePath.path}")
        } else {
            File("${baseDir.absolutePath}${File.separator}${filePath.path}")
        }
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }
}
