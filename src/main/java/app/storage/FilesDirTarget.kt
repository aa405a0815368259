/*
 * Resolves a directory in the app's files area and creates it if missing. External files are used
 * when storage looks usable and internal isn't forced; otherwise internal files are used. An
 * optional gl level sits between that base and the PathSpec path.
 */
package app.storage

import android.content.Context
import android.os.Environment
import java.io.File

class FilesDirTarget(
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
        val baseDir = if (isExternalAvailable() && !forceInternal) {
            // getExternalFilesDir can return null even when the check above passes, so the
            // internal files dir is the fallback.
            context.getExternalFilesDir(null) ?: context.filesDir
        } else {
            context.filesDir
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
