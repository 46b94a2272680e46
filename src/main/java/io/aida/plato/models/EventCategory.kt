/*
 * Holds one event category's id, title and attendee cap, with -1 as the cap's fallback.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

class EventCategory(json: JSONObject) {
    val id: String = JsonParser.getString(json, "id", "")
    val title: String = JsonParser.getString(json, "title", "")
    val maxAttendees: Int = JsonParser.getInt(json, "max_attendees", -1)
}
