/*
 * Holds a badge's backend JSON and its optional image URL.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

class Badge(json: JSONObject) : BaseModel(json.toString()) {
    val imageUrl: String? = JsonParser.getString(json, "image_url")
}
