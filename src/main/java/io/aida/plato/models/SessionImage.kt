/*
 * Holds the url read once from a session image's JSON.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

class SessionImage(json: JSONObject) {
    private val url: String? = JsonParser.getString(json, "url")
    fun getUrl() = url
}
