/*
 * Returns a new list of the items the matcher accepts, in their original order.
 */
package io.aida.plato.util.filter

object ItemFilter {
    @JvmStatic
    fun <T> filter(items: Iterable<T>, matcher: ItemMatcher<T>): List<T> = items.filter { matcher.matches(it) }
}
