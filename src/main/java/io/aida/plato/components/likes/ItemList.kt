package io.aida.plato.components.likes

/** A list of feed items that can copy itself. */
abstract class ItemList<T> : ArrayList<T>() {
    abstract fun copy(): ItemList<T>
}
