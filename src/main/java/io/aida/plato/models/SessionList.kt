/*
 * Builds sessions from a JSON array in order; findSession returns the first with the given id, or
 * null.
 */
package io.aida.plato.models

import org.json.JSONArray

class SessionList(json: JSONArray) : ArrayList<Session>() {
    init {
        (0 until json.length()).forEach { add(Session(json.getJSONObject(it))) }
    }

    fun findSession(id: String): Session? = firstOrNull { it.getId() == id }
}
