package io.aida.plato.models

import io.aida.plato.components.likes.ItemList
import io.aida.plato.util.filter.ItemFilter
import io.aida.plato.util.filter.ItemMatcher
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
    /** The user's picture (image_url), as the avatar views name it. */
    val avatarUrl: String? get() = imageUrl
    /** The leaderboard's place, points in the board's feature and in all, and standing. */
    val rank: Int? = if (json.has("rank")) json.optInt("rank") else null
    val points: Int = JsonParser.getInt(json, "points", 0)
    val totalPoints: Int = JsonParser.getInt(json, "total_points", 0)
    val standing: Standing? = JsonParser.getObject(json, "standing")?.let { Standing(it) }

    fun status(): String? = JsonParser.getString(json, "status")
    fun avatarName(): String = fullName
    fun badge(): Badge? = JsonParser.getObject(json, "badge")?.let { Badge(it) }
    fun badges(): List<Badge> = JsonParser.getArray(json, "badges").let { a -> (0 until a.length()).map { Badge(a.getJSONObject(it)) } }
    fun isAdmin(): Boolean = JsonParser.getBoolean(json, "is_admin", false)

    fun canModerate(): Boolean = JsonParser.getBoolean(json, "can_moderate", false)

    private val privacy = Privacy(JsonParser.getObject(json, "privacy", JSONObject()))

    fun phone(): String? = JsonParser.getString(json, "phone")
    fun email(): String? = JsonParser.getString(json, "email")
    fun assistantPhone(): String? = JsonParser.getString(json, "assistant_phone")
    fun about(): String? = JsonParser.getString(json, "about")
    fun imageUrl(): String? = imageUrl
    fun privacy(): Privacy = privacy

    /** The sessions the user speaks at or attends. */
    fun sessions(): EventsResponse = EventsResponse(JsonParser.getArray(json, "sessions"))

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

/** A leaderboard level reached with points: its title, picture and colour. */
class Standing(json: JSONObject) : BaseModel(json.toString()) {
    val title: String? = JsonParser.getString(json, "title")
    val imageUrl: String? = JsonParser.getString(json, "image_url")
    val color: String? = JsonParser.getString(json, "color")
}

/** Users, searched by name, designation or company. */
class UserList(users: List<User>) : ItemList<User>() {
    init {
        addAll(users)
    }

    constructor() : this(emptyList())

    constructor(json: org.json.JSONArray) : this((0 until json.length()).map { User(json.getJSONObject(it)) })

    /** Two lists are equal when they hold the same users alike. */
    override fun equals(other: Any?): Boolean = other is UserList && map { it.toString() } == other.map { it.toString() }

    override fun hashCode(): Int = map { it.toString() }.hashCode()

    override fun copy(): UserList = UserList(this)

    fun containsUser(user: User): Boolean = any { it.id == user.id }

    override fun filter(query: String): UserList = UserList(ItemFilter.filter(this, object : ItemMatcher<User>() {
        override fun matches(input: User): Boolean =
            listOf(input.fullName, input.designation, input.company).any { it.contains(query.trim(), ignoreCase = true) }
    }))
}
