package io.aida.plato.models

import org.json.JSONArray

/** Selected ids (of locations, or of categories); empty means all. */
open class IdSelection(ids: Collection<String>) {
    val ids: MutableSet<String> = LinkedHashSet(ids)

    fun isEmpty() = ids.isEmpty()

    fun allows(id: String?) = ids.isEmpty() || id in ids

    override fun toString() = JSONArray(ids).toString()
}
