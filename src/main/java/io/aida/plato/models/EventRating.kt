/*
 * Reads a user's rating of one event. A missing rating falls back to 0.0 through optDouble, and
 * feedback may be null.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

class EventRating(json: JSONObject) : BaseModel(json.toString()) {
    val eventId: String = JsonParser.getString(json, "event_id", "")
    val rating: Double = json.optDouble("rating", 0.0)
    val feedback: String? = JsonParser.getString(json, "feedback")
}
