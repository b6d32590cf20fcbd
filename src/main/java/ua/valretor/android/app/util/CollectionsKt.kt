@file:JvmName("CollectionsKt")

package ua.valretor.android.app.util

/**
 * Removes every matching item in place, in one pass, keeping the order of the rest.
 */
inline fun <Item> MutableList<Item>.removeBy(searcher: (Item) -> Boolean) {
    var i = 0
    while (i < size) {
        val item = get(i)
        if (searcher(item)) {
            // The next item shifts into index i, so don't advance
            removeAt(i)
            continue
        }
        i++
    }
}
