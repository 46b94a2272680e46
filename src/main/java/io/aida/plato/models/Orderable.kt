package io.aida.plato.models

/** A model that sorts by its position. */
abstract class Orderable<T : Orderable<T>>(json: String) : BaseModel(json), Comparable<T> {

    abstract fun getPosition(): Int

    override fun compareTo(other: T): Int = getPosition().compareTo(other.getPosition())
}
