package io.aida.plato.components.likes

import io.aida.plato.util.matchers.Matcher

/** A list of feed items that can copy itself. */
abstract class ItemList<T> : ArrayList<T>() {
    abstract fun copy(): ItemList<T>

    /** The items whose text holds the filter (any case). */
    open fun filter(text: String): ItemList<T> = copy().also { list -> list.retainAll { it.toString().contains(text, true) } }

    fun findIndex(item: T): Int = indexOf(item)

    fun indexOfMatching(item: T, matcher: Matcher<T>): Int = indexOfFirst { matcher.matches(it, item) }

    /** The items that sort after the given one (the next page's). */
    @Suppress("UNCHECKED_CAST")
    fun itemsAfter(last: T): ItemList<T> = copy().also { list -> list.retainAll { (it as Comparable<T>).compareTo(last) > 0 } }
}
