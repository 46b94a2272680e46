package io.aida.plato.util.matchers

/** Tells whether two items stand for the same thing. */
fun interface Matcher<T> {
    fun matches(item: T, other: T): Boolean
}
