/*
 * Reads a ticket field's "field" key to tell which attendee value it shows; a missing key becomes
 * "" and matches none of the checks.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

/** Which attendee value a ticket field shows, by its "field" key. */
class AttendeeField(json: JSONObject) : BaseModel(json.toString()) {
    private val field: String = JsonParser.getString(json, "field", "")
    fun isFirstName() = field == "first_name"
    fun isLastName() = field == "last_name"
    fun isPhone() = field == "phone"
    fun isEmail() = field == "email"
    fun isExternalId() = field == "external_id"
    fun isDesignation() = field == "designation"
    fun isCompany() = field == "company"
}
