package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

/** A user saved as a contact, with a rating (category), notes and tags. */
class Contact(json: JSONObject) : BaseModel(json.toString()) {
    val user = User(JsonParser.getObject(json, "user", JSONObject()))
    private val tags = TagList(JsonParser.getArray(json, "tags"))

    fun category(): Int = JsonParser.getInt(json, "category", 0)
    fun tags(): TagList = tags
    fun notes(): String? = JsonParser.getString(json, "notes")

    object Category {
        fun hot(): Int = 3
        fun warm(): Int = 2
        fun cold(): Int = 1
    }
}
