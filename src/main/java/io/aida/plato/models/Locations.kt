/*
 * Parses locations from a JSON array in order. findById returns the first location with that id,
 * or null.
 */
package io.aida.plato.models

import org.json.JSONArray

class Locations(json: JSONArray) : ArrayList<Location>() {
    init {
        (0 until json.length()).forEach { add(Location(json.getJSONObject(it))) }
    }

    fun findById(id: String): Location? = firstOrNull { it.id == id }
}
