/*
 * Reads a job state's id, title and optional worker message. FieldPermissions matches against the
 * id.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

class JobState(json: JSONObject) : BaseModel(json.toString()) {
    val id: String = JsonParser.getString(json, "id", "")
    val title: String = JsonParser.getString(json, "title", "")
    val workerMessage: String? = JsonParser.getString(json, "worker_message")
}
