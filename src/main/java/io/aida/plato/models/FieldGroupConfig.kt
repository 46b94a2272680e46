/*
 * Parses the "groups" array into FieldGroup objects in array order. getJSONObject throws if an
 * element is not an object.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

class FieldGroupConfig(json: JSONObject) {
    val groups: List<FieldGroup> = JsonParser.getArray(json, "groups").let { array ->
        (0 until array.length()).map { FieldGroup(array.getJSONObject(it)) }
    }
}
