/*
 * Holds a titled item whose position, read once from JSON, is what Orderable gets through
 * getPosition.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

class SortableItem(json: JSONObject) : Orderable<SortableItem>(json.toString()) {
    private val title: String? = JsonParser.getString(json, "title")
    /**
     * A missing position gives 0.
     */
    private val position: Int = JsonParser.getInt(json, "position", 0)
    fun getTitle(): String? = title
    override fun getPosition(): Int = position
}
