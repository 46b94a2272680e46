package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

/** A session's slides: a PDF at url, kept on the device as fileName. */
class Presentation(json: JSONObject) {
    private val url: String = JsonParser.getString(json, "url", "")
    private val fileName: String = JsonParser.getString(json, "file_name", "presentation.pdf")
    fun getUrl() = url
    fun getFileName() = fileName
}
