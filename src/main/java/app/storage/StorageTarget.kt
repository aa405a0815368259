package app.storage

import java.io.File

/**
 * StorageTarget：目录解析策略。
 */
interface StorageTarget {
    /** 返回真实可用目录（会自动创建）。 */
    fun resolveDir(): File
    //父子目录结构
    val module: StorageModule?
}
