/*
 * Holds a user's rating and feedback for the session named by session_id.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

class SessionRating(json: JSONObject) : BaseModel(json.toString()) {
    /**
     * optDouble gives 0.0 when rating is missing or not a number.
     */
    private val rating: Double = json.optDouble("rating", 0.0)
    private val feedback: String? = JsonParser.getString(json, "feedback")
    val sessionId: String = JsonParser.getString(json, "session_id", "")
    fun getRating() = rating
    fun getFeedback() = feedback
}
