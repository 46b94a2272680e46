package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

/** This device's vote in a poll: {poll_id, option_id}. */
class PollResponse(json: JSONObject) : BaseModel(json.toString()) {
    val pollId: String = JsonParser.getString(json, "poll_id", "")
    val optionId: String = JsonParser.getString(json, "option_id", "")
}
