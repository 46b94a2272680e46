/*
 * Reads a transition a job can take: its id, its title, an optional confirmation text, and the
 * target state. The target state is kept as raw JSON, with an empty object as the fallback.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

class JobTransition(json: JSONObject) : BaseModel(json.toString()) {
    val id: String = JsonParser.getString(json, "id", "")
    val title: String = JsonParser.getString(json, "title", "")
    val confirmationMessage: String? = JsonParser.getString(json, "confirmation_message")
    /** The state a job moves to. */
    val toState: JSONObject = JsonParser.getObject(json, "to_state", JSONObject())
}
