/*
 * Stores the given saved-state registry owner, which may be null, as a tag on this view.
 */
@file:JvmName("f_2")

package androidx.savedstate

import android.view.View

fun View.a(owner: SavedStateRegistryOwner?) {
    setTag(R.id.view_tree_saved_state_registry_owner, owner)
}
