/*
 * Reads a group's name from JSON, with an empty string as the fallback.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

class Group(json: JSONObject) : BaseModel(json.toString()) {
    private val name: String = JsonParser.getString(json, "name", "")
    fun getName(): String = name
}
