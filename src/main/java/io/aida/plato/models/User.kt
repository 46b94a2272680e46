package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

class User(json: JSONObject) : BaseModel(json.toString()) {
    val id: String = JsonParser.getString(json, "id", "")
    val fullName: String = JsonParser.getString(json, "name", "")
    val designation: String = JsonParser.getString(json, "designation", "")
    val company: String = JsonParser.getString(json, "company", "")
    val avatarUrl: String = JsonParser.getString(json, "avatar_url", "")
    val email: String = JsonParser.getString(json, "email", "")
    val phone: String = JsonParser.getString(json, "phone", "")
}
