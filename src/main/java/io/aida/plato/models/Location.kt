/*
 * Reads a location from JSON. The coordinates stay nullable, so a location can carry an address,
 * coordinates, both or neither.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

class Location(json: JSONObject) : BaseModel(json.toString()) {
    val id: String = JsonParser.getString(json, "id", "")
    private val title: String = JsonParser.getString(json, "title", "")
    val address: String = JsonParser.getString(json, "address", "")
    val lat: Double? = JsonParser.getDouble(json, "lat")
    val lng: Double? = JsonParser.getDouble(json, "lng")
    fun getTitle(): String = title
    fun hasAddress() = address.isNotBlank()
    /**
     * Both lat and lng must be present; one alone does not count as having coordinates.
     */
    fun hasCoordinates() = lat != null && lng != null
}
