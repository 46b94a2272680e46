/*
 * Reads a cover's image strings from a JSON array; an empty list means a placeholder shows.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONArray

class Cover(json: JSONArray) {
    val items: List<String> = (0 until json.length()).mapNotNull { JsonParser.getString(json, it) }

    fun isEmpty() = items.isEmpty()

    /** No image: a placeholder shows instead. */
    val placeholder: Boolean get() = items.isEmpty()
}
