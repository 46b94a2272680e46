/*
 * Holds a ticket type's name, empty when missing.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

class TicketType(json: JSONObject) : BaseModel(json.toString()) {
    val name: String = JsonParser.getString(json, "name", "")
}
