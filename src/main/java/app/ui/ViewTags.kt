/*
 * Stores the given owner, or null, as the view's tag under R.id.viewId.
 */
package app.ui

import app.R

import android.view.View

@JvmName("set")
fun View.setViewOwner(owner: SavedStateHost?) {
    setTag(R.id.viewId, owner)
}
