/*
 * Holds a sponsor: the cover is built once from the cover array, while each text getter reads the
 * model's JSON on every call and gives an empty string for a missing field.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

class Sponsor(json: JSONObject) : BaseModel(json.toString()) {
    private val cover = Cover(JsonParser.getArray(json, "cover"))
    fun name(): String = JsonParser.getString(json, "name", "")
    fun phone(): String = JsonParser.getString(json, "phone", "")
    fun email(): String = JsonParser.getString(json, "email", "")
    fun website(): String = JsonParser.getString(json, "website", "")
    fun logoUrl(): String = JsonParser.getString(json, "logo_url", "")
    fun about(): String = JsonParser.getString(json, "about", "")
    fun cover(): Cover = cover
}
