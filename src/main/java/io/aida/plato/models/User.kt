package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

class User(json: JSONObject) : BaseModel(json.toString()) {
    val id: String = JsonParser.getString(json, "id", "")
    val fullName: String = JsonParser.getString(json, "name", "")
    val designation: String = JsonParser.getString(json, "designation", "")
    val company: String = JsonParser.getString(json, "company", "")
    val imageUrl: String? = JsonParser.getString(json, "image_url")
    val assistantPhone: String? = JsonParser.getString(json, "assistant_phone")
    val email: String = JsonParser.getString(json, "email", "")
    val phone: String = JsonParser.getString(json, "phone", "")
    /** The e-mail address was confirmed with a code. */
    val isVerified: Boolean = JsonParser.getBoolean(json, "verified", false)
    /** The phone number was confirmed with a code. */
    val isConfirmed: Boolean = JsonParser.getBoolean(json, "confirmed", false)
}
