/*
 * A single yes-or-no test on one item, used by ItemFilter.filter.
 */
package io.aida.plato.util.filter

abstract class ItemMatcher<T> {
    abstract fun matches(input: T): Boolean
}
