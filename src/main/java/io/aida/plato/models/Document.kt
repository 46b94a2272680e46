/*
 * Wraps a document's JSON: title, URL, download flag, time and cover images. Documents sort by
 * time, oldest first. getDocumentKey turns the URL into a flat key.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import java.util.Date
import org.json.JSONObject

class Document(json: JSONObject) : BaseModel(json.toString()), Comparable<Document> {

    private val id: String = JsonParser.getString(json, "id", "")
    val title: String = JsonParser.getString(json, "title", "")
    val documentUrl: String? = JsonParser.getString(json, "document_url")
    private val canDownload: Boolean = JsonParser.getBoolean(json, "can_download", false)
    private val time: Date = JsonParser.getDate(json, "time")
    val cover: Cover? = Cover(JsonParser.getArray(json, "cover"))

    /**
     * True only when the cover holds at least one item.
     */
    fun hasCover(): Boolean {
        return  cover != null && cover.items.size > 0
    }

    override fun compareTo(another: Document): Int {
        return time.compareTo(another.time)
    }

    fun getDocumentKey(): String? {

        // Stays null when the document has no URL.
        var documentKey: String? = null

        if (documentUrl != null) {

            // A URL without "documents/" keys on the whole URL.
            val partAt = maxOf(documentUrl.indexOf("documents/"), 0)

            // Slashes become underscores: "x/documents/a/b.pdf" gives "documents_a_b.pdf".
            documentKey = documentUrl.substring(partAt).replace('/', '_')

        }

        return documentKey

    }

}
