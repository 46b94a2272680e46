package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

class User(json: JSONObject) : BaseModel(json.toString()) {
    val id: String = JsonParser.getString(json, "id", "")
    val fullName: String = JsonParser.getString(json, "name", "")
    val designation: String = JsonParser.getString(json, "designation", "")
    val company: String = JsonParser.getString(json, "company", "")

    fun points(): String? = JsonParser.getString(json, "points")
    fun status(): String? = JsonParser.getString(json, "status")
    fun avatarUrl(): String? = JsonParser.getString(json, "avatar_url")
    fun avatarName(): String = fullName
    fun badge(): Badge? = JsonParser.getObject(json, "badge")?.let { Badge(it) }
    fun badges(): List<Badge> = JsonParser.getArray(json, "badges").let { a -> (0 until a.length()).map { Badge(a.getJSONObject(it)) } }
    fun standing(): Standing? = JsonParser.getObject(json, "standing")?.let { Standing(it) }
    fun isAdmin(): Boolean = JsonParser.getBoolean(json, "is_admin", false)
    fun canModerate(): Boolean = JsonParser.getBoolean(json, "can_moderate", false)
}
