/*
 * Reads a contact kept only on the device. Its contact id is the local database id, so the id is
 * empty until a database id is set.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

/** A contact kept on the device (not an app user). */
class OfflineContact(json: JSONObject) : ContactModel(json.toString()) {
    val name: String = JsonParser.getString(json, "name", "")
    val phone: String = JsonParser.getString(json, "phone", "")
    val email: String = JsonParser.getString(json, "email", "")
    val designation: String = JsonParser.getString(json, "designation", "")
    val company: String = JsonParser.getString(json, "company", "")

    init {
        // Restores the database id only when the JSON carries one. getLong throws if the value
        // cannot be read as a number.
        if (json.has("database_id")) setDatabaseId(json.getLong("database_id"))
    }

    override fun getContactId(): String = getDatabaseId()?.toString() ?: ""
}
