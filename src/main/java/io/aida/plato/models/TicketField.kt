package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

/** A ticket value shown on the ticket screen, by its attendee key (first_name, email, ...). */
class TicketField(json: JSONObject) {
    val key: String = JsonParser.getString(json, "key", "")
}
