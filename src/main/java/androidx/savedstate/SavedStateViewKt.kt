@file:JvmName("f_2")

package androidx.savedstate

import android.view.View

fun View.a(owner: e_2?) {
    // Stores the owner as a view tag under key b.a, so passing null clears any owner set earlier.
    setTag(b.a, owner)
}
