/*
 * Builds the document list from a JSON array, one Document per element, in array order.
 */
package io.aida.plato.models

import org.json.JSONArray

class DocumentList(json: JSONArray) : ArrayList<Document>() {
    init {
        for (i in 0 until json.length()) add(Document(json.getJSONObject(i)))
    }
}
