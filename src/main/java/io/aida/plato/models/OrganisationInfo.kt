/*
 * Reads an organisation's name and icon URL, each with an empty-string fallback.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

class OrganisationInfo(json: JSONObject) {
    val name: String = JsonParser.getString(json, "name", "")
    val iconUrl: String = JsonParser.getString(json, "icon_url", "")
}
