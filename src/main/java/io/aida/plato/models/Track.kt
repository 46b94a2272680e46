/*
 * Holds a track's title, empty when missing, and its colour, both read once from JSON.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

class Track(json: JSONObject) {
    private val title: String = JsonParser.getString(json, "title", "")
    private val color: String? = JsonParser.getString(json, "color")
    fun getTitle() = title
    fun getColor() = color
}
