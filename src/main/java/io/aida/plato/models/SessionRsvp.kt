/*
 * Holds a user's RSVP for one session.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

class SessionRsvp(json: JSONObject) : BaseModel(json.toString()) {
    private val status: String? = JsonParser.getString(json, "status")
    val sessionId: String = JsonParser.getString(json, "session_id", "")
    /**
     * Only the exact status "yes" counts; "Yes", other values or no status give false.
     */
    fun isAttending() = status == "yes"
}
