/*
 * Reads one titled group of additional fields from JSON, parsing its "fields" array into an
 * AdditionalFieldList.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

class FieldGroup(json: JSONObject) {
    val id: String = JsonParser.getString(json, "id", "")
    val title: String = JsonParser.getString(json, "title", "")
    val fields = AdditionalFieldList(JsonParser.getArray(json, "fields"))
}
