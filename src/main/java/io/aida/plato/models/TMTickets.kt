/*
 * Holds attendees parsed from a JSON array; all and filter return new lists, filter keeping the
 * matchesSearch hits in order.
 */
package io.aida.plato.models

import org.json.JSONArray

/** An organisation's tickets (attendees). */
class TMTickets() : ArrayList<Attendee>() {
    constructor(json: JSONArray) : this() {
        (0 until json.length()).forEach { add(Attendee(json.getJSONObject(it))) }
    }

    fun all(): TMTickets = TMTickets().also { it.addAll(this) }

    fun filter(query: String): TMTickets = TMTickets().also { list -> filterTo(list) { it.matchesSearch(query) } }
}
