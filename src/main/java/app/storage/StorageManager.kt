/*
 * Picks one of three candidate storage targets for each feature directory and returns that
 * target's path with a trailing separator. Each feature method builds three StorageTarget
 * candidates and passes them to selectDir. selectDir logs all three resolved paths, chooses one by
 * the useLegacyDir and legacyMode flags, and registers the chosen target's module in a cache keyed
 * by parent name. Because resolving a target creates its directory, all three candidate
 * directories exist on disk after each call. pathOf then resolves the chosen target once more.
 */
package app.storage

import android.content.Context
import android.util.Log
import java.io.File

object StorageManager {
    private var directoryCache: HashMap<String, StorageModule> = hashMapOf()
    private var useLegacyDir: Boolean = false

    fun register(module: StorageModule?) {
        module ?: return
        // The first module for a parent name creates a holder module keyed by that name, and later
        // ones are appended to it. Each selectDir call registers a fresh module, so a holder's
        // child list grows by one per call.
        directoryCache[module.parentName]?.addChild(module)
            ?: run {
                val instance = StorageModule(module.parentName, "")
                instance.addChild(module)
                directoryCache.put(module.parentName, instance)
            }
    }

    fun selectDir(
        v330NewTargetDir: StorageTarget,
        v329NewTargetDir: StorageTarget,
        oldTargetDir: StorageTarget
    ): StorageTarget {
        Log.i("check_path","oldTargetDir:${oldTargetDir.resolveDir().absolutePath}")
        Log.i("check_path","v329NewTargetDir:${v329NewTargetDir.resolveDir().absolutePath}")
        Log.i("check_path","v330NewTargetDir:${v330NewTargetDir.resolveDir().absolutePath}")
        // Both flags are private and never assigned, so the v330 target is always the one chosen.
        val dir = if (useLegacyDir) {
            if (isLegacyMode()) {
                oldTargetDir
            } else {
                v329NewTargetDir
            }
        } else v330NewTargetDir
        if (isEnabled()) {
            dir.module?.apply {
                this.setResolvedPath(dir.resolveDir().absolutePath)
                register(this)
            }
        }
        return dir
    }

    private fun isEnabled(): Boolean {
        return true
    }

    private var legacyMode = false
    private fun isLegacyMode(): Boolean {
        return legacyMode
    }

    //  视频目录
    fun videoDir(context: Context): String {
        val targetDir330 =CacheDirTarget(StoragePath("/creator/video"), context, false, false,
            StorageModule("视频合成存储","creator"))
        val targetDir329 =FilesDirTarget(StoragePath("/video"),context,false,false,
            StorageModule("视频合成存储","creator")) // 329路径
        val oldTargetDir =FilesDirTarget(StoragePath("/video"),context,false,false,
            StorageModule("视频合成存储","creator"))
        val dir = selectDir(targetDir330, targetDir329, oldTargetDir)
        return pathOf(dir)
    }

    //  人脸模型存储目录
    fun faceDir(context: Context): String {
        // The newest face layout forces the internal cache, while the 329 layout adds a gl level
        // under the files dir.
        val targetDir330 = CacheDirTarget(StoragePath("/face/config"), context, false,true,
            StorageModule("人脸识别模型信息存储","face"))
        val targetDir329 = FilesDirTarget(StoragePath("/temp"),context,true,false,
            StorageModule("人脸识别模型信息存储","face"))
        val oldTargetDir = ExternalRootDirTarget(StoragePath("/temp"),
            StorageModule("人脸识别模型信息存储","face"))
        val dir = selectDir(targetDir330, targetDir329, oldTargetDir)
        return pathOf(dir)
    }

    //  用于存放webview的缓存
    fun webViewDir(context: Context): String {
        val targetDir330 = CacheDirTarget(StoragePath("/webview"), context, false,false,
            StorageModule("webview_cache","other"))
        val targetDir329 = CacheDirTarget(StoragePath("/webview"),context,false,false,
            StorageModule("webview_cache","other"))
        val oldTargetDir = CacheDirTarget(StoragePath("/webview"),context,false,false,
            StorageModule("webview_cache","other"))
        val dir = selectDir(targetDir330, targetDir329, oldTargetDir)
        return pathOf(dir)
    }

    fun pathOf(dir: StorageTarget): String {
        // File collapses doubled separators, so base B and spec "/webview" give B/webview plus a
        // trailing separator.
        return "${dir.resolveDir().absolutePath}${separator()}"
    }

    fun separator(): String {
        return File.separator
    }
}
