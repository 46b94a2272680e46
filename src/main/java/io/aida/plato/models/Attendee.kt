/*
 * Wraps one attendee's JSON, reading the ticket code, id, nested user and ticket type, names,
 * contact details, party counts and alternate codes once, in the constructor. Search, display and
 * badge code then read it back through a few paths. matchesSearch checks getFullName and then
 * getAllCodes. getFieldValue maps field descriptors to values. toFieldMap joins the built-in
 * values with additional-field values, which getAdditionalFieldValue takes from the nested user's
 * JSON rather than from this object's own additional_fields.
 */
package io.aida.plato.models

import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonParser
import io.aida.plato.util.filter.ItemFilter
import io.aida.plato.util.filter.ItemMatcher
import java.util.Arrays
import org.json.JSONArray
import org.json.JSONObject

class Attendee(jsonObject: JSONObject) : BaseModel(jsonObject.toString()) {

    /**
     * The !! makes construction throw when JsonParser.getString returns null for code or id.
     */
    val code: String = JsonParser.getString(jsonObject, "code")!!
    val id: String = JsonParser.getString(jsonObject, "id")!!
    val user: User = User(JsonParser.getObject(jsonObject, "user", JSONObject()))
    val ticketType: TicketType = TicketType(JsonParser.getObject(jsonObject, "ticket_type", JSONObject()))
    val firstName: String = JsonParser.getString(jsonObject, "first_name", "")
    private val lastName: String = JsonParser.getString(jsonObject, "last_name", "")
    private val email: String = JsonParser.getString(jsonObject, "email", "")
    private val phone: String = JsonParser.getString(jsonObject, "phone", "")
    private val externalId: String = JsonParser.getString(jsonObject, "external_id", "")
    /**
     * Though defaulted to 0, adults and kids are typed nullable; getAdultsLabel and getTotalCount
     * unwrap them with !!.
     */
    private val adults: Int? = JsonParser.getInt(jsonObject, "adults", 0)
    private val kids: Int? = JsonParser.getInt(jsonObject, "kids", 0)
    private val additionalFields: JSONObject = JsonParser.getObject(jsonObject, "additional_fields", JSONObject())
    private val alternateCodes: JSONArray = JsonParser.getArray(jsonObject, "alternate_codes")

    val time: Double? = JsonParser.getDouble(jsonObject, "time")

    /**
     * Alternate codes come first in array order and the primary code last: alternates ["A1","A2"]
     * with code "X" give [A1, A2, X].
     */
    fun getAllCodes(): List<String> {

        val allCodes = mutableListOf<String>()

        (0 until alternateCodes.length()).forEach {

            // A null entry in alternate_codes throws here.
            allCodes.add(JsonParser.getString(alternateCodes, it)!!)

        }

        allCodes.add(code)

        return allCodes

    }

    /**
     * Trimming covers an empty first name: first "" and last "Lee" gives " Lee", returned as
     * "Lee".
     */
    fun getFullName(): String {

        var fullName = firstName

        if (StringUtils.isNotEmpty(lastName)) {
            fullName += " $lastName"
        }

        // Trim the string
        return fullName.trim { it <= ' ' }

    }

    fun getKidsCount(): String {
        return kids.toString()
    }

    /**
     * Reports adults plus one: with adults 2 it returns "3".
     */
    fun getAdultsLabel(): String {
        return (adults!! + 1).toString()
    }

    /**
     * Adults plus kids plus one: adults 2 and kids 1 give "4".
     */
    fun getTotalCount(): String {
        val totalCount = adults!! + kids!! + 1
        return "$totalCount"
    }

    /**
     * Matching is a case-insensitive substring test, first on the full name and then on every
     * code. An empty s matches every attendee.
     */
    fun matchesSearch(s: String): Boolean {

        if (getFullName().toLowerCase().contains(s.toLowerCase())) {
            return true
        }

        val matches = ItemFilter.filter(
            getAllCodes(),
            object : ItemMatcher<String>() {
                override fun matches(input: String): Boolean {

                    return input.toLowerCase().contains(s.toLowerCase())
                }
            })
        return !matches.isEmpty()
    }

    fun getUserFieldValue(id: String): String {
        return JsonParser.getString(user.json, id, "")
    }

    /**
     * The first predicate that holds decides the value; a field matching none yields "N/A".
     */
    fun getFieldValue(field: AttendeeField): String {
        return when {
            field.isFirstName() -> firstName
            field.isLastName() -> lastName
            field.isPhone() -> phone
            field.isEmail() -> email
            field.isExternalId() -> externalId
            field.isDesignation() -> user.designation
            field.isCompany() -> user.company
            else -> "N/A"
        }
    }

    /**
     * Wraps the ticket field's key as {"field": key} so the AttendeeField dispatch above is
     * reused.
     */
    fun getFieldValue(field: TicketField): String = getFieldValue(AttendeeField(JSONObject().put("field", field.key)))

    /** The text the ticket's QR code carries: its primary code. */
    fun getQrCode(): String = code

    /** The values a badge template's [key] placeholders are filled with. */
    fun getTemplateValues(attributes: AdditionalFieldList): Map<String, String> = toFieldMap(attributes)

    fun getAdditionalFieldValue(additionalUserField: AdditionalField): String {

        // The !! throws for an additional field without an id.
        val id = additionalUserField.id!!

        val value = JsonParser.getString(user.json, id, "")

        if (additionalUserField.isMultiple()) {

            // Only the labels of options that still exist in the field's option list are shown;
            // stored option ids without a matching option are skipped.
            var result = ""

            // Stored selections are comma-separated option ids; trailing empty pieces are dropped,
            // so "a,b," gives [a, b].
            val userOptionIds = value.split(",".toRegex())

            val cleanUserOptionIds = Arrays.asList(*userOptionIds.dropLastWhile { it.isEmpty() }.toTypedArray())

            // Labels follow the option list's order, not the stored order: stored "b,a" with
            // options a=Red, b=Blue yields "Red,Blue".
            for (i in 0 until additionalUserField.options.size) {

                val option = additionalUserField.options[i]
                if (cleanUserOptionIds.contains(option.id)) {
                    result = if (StringUtils.isEmpty(result)) option.label else result + "," + option.label
                }
            }
            return result
        } else {

            // Single-choice fields map the stored id to its label when options exist; otherwise
            // the raw value is returned.
            return if (additionalUserField.hasOptions()) additionalUserField.options.getLabelFor(value) else value
        }
    }

    fun toFieldMap(additionalUserFields: AdditionalFieldList): Map<String, String> {
        // Each built-in value appears under a display key and, for most, also a snake_case key, so
        // templates can use either form.
        val result = mutableMapOf(
            "First Name" to firstName,
            "Last Name" to lastName,
            "Full Name" to getFullName(),
            "Designation" to user.designation,
            "Company" to user.company,
            "Ticket Type" to ticketType.name,
            "Ticket Code" to code,
            "Email" to email,
            "Phone" to phone,
            "id" to id,
            "user_id" to user.id,
            "first_name" to firstName,
            "last_name" to lastName,
            "phone" to phone,
            "email" to email,
            "external_id" to externalId,
            "company" to user.company,
            "designation" to user.designation
        )

        // Additional fields are added last, keyed by name, so a name equal to a built-in key
        // replaces that value.
        for (additionalField in additionalUserFields) {
            result.put(additionalField.name, getAdditionalFieldValue(additionalField))
        }
        return result
    }
}
