/*
 * Lists the ticket fields to show, one TicketField per element of the fields array, in order.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

class TicketFieldConfig(json: JSONObject) {
    val fields: ArrayList<TicketField> = JsonParser.getArray(json, "fields").let { array ->
        (0 until array.length()).mapTo(ArrayList()) { TicketField(array.getJSONObject(it)) }
    }
}
