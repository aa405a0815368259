/*
 * Groups storage modules: each records its parent name and collects children appended through
 * addChild in insertion order, duplicates included.
 */
package app.storage

class StorageModule(moduleName: String, parentModuleName: String) {
    private var children = ArrayList<StorageModule>()
    var parentName: String = ""
        private set

    init {
        this.parentName = parentModuleName
    }

    fun addChild(storageModule: StorageModule) {
        children.add(storageModule)
    }

    fun setResolvedPath(resolvedPath: String?) {

    }
}
