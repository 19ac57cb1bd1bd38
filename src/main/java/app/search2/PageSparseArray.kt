/*
 * Holds result pages by slot number; allPages flattens them in ascending key order, and
 * containsLast compares the highest slot's list by equality.
 */
package app.search2

import android.util.SparseArray
import items.ItemIdentifiable

class PageSparseArray : SparseArray<List<ItemIdentifiable>>() {

    fun allPages(): MutableList<ItemIdentifiable> = mutableListOf<ItemIdentifiable>().also { allResults ->
        (0 until size()).forEach {
            allResults.addAll(valueAt(it))
        }
    }

    fun isEmpty(): Boolean = size() == 0

    fun containsLast(page: List<ItemIdentifiable>) = size() > 0 && page == valueAt(size() - 1)
}
