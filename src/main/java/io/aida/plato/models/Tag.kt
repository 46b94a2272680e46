/*
 * Holds a tag's id and name; two tags are equal, and hash alike, when their ids match, whatever
 * their names.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

class Tag(json: JSONObject) : BaseModel(json.toString()) {
    val id: String = JsonParser.getString(json, "id", "")
    val name: String = JsonParser.getString(json, "name", "")

    override fun equals(other: Any?): Boolean = other is Tag && other.id == id

    override fun hashCode(): Int = id.hashCode()
}
