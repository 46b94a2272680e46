package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

/** One check-in: who came (adults, kids) on which ticket, at which location. */
class TmTicketLog(json: JSONObject) : BaseModel(json.toString()) {
    val ticketId: String = JsonParser.getString(json, "ticket_id", "")
    val adults: Int = JsonParser.getInt(json, "adults", 0)
    val kids: Int = JsonParser.getInt(json, "kids", 0)
}
