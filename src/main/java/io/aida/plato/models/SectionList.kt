/*
 * Fills itself with one Section per array element, in array order.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONArray

class SectionList(json: JSONArray) : ArrayList<Section>() {
    init {
        (0 until json.length()).forEach { add(Section(JsonParser.getObject(json, it)!!)) }
    }
}
