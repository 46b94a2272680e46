package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

class User(json: JSONObject) : BaseModel(json.toString()) {
    val id: String = JsonParser.getString(json, "id", "")
    val fullName: String = JsonParser.getString(json, "name", "")
    val designation: String = JsonParser.getString(json, "designation", "")
    val company: String = JsonParser.getString(json, "company", "")
    private val privacy = Privacy(JsonParser.getObject(json, "privacy", JSONObject()))

    fun status(): String? = JsonParser.getString(json, "status")
    fun phone(): String? = JsonParser.getString(json, "phone")
    fun email(): String? = JsonParser.getString(json, "email")
    fun assistantPhone(): String? = JsonParser.getString(json, "assistant_phone")
    fun about(): String? = JsonParser.getString(json, "about")
    fun imageUrl(): String? = JsonParser.getString(json, "image_url")
    fun avatarName(): String = fullName
    fun privacy(): Privacy = privacy

    /** The sessions the user speaks at or attends. */
    fun sessions(): List<Event> = JsonParser.getArray(json, "sessions").let { a -> (0 until a.length()).map { Event(a.getJSONObject(it)) } }

    /** Whether this user may give a badge to another: listed as an assigner, and not to oneself. */
    fun canAssignBadge(other: User, settings: AppConfig.BadgeSettings): Boolean = id != other.id && settings.assignerIds.contains(id)

    /** What the user shows to others; all shown unless turned off. */
    class Privacy(private val json: JSONObject) {
        fun showPhone() = json.optBoolean("show_phone", true)
        fun showEmail() = json.optBoolean("show_email", true)
        fun showAssistantPhone() = json.optBoolean("show_assistant_phone", true)
        fun allowMeetingRequests() = json.optBoolean("allow_meeting_requests", true)
    }

    companion object {
        /** The type of the events that carry a changed user. */
        @JvmStatic
        fun modelType(): String = "User"
    }
}
