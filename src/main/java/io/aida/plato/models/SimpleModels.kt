package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONArray
import org.json.JSONObject

class Group(json: JSONObject) : BaseModel(json.toString()) {
    private val name: String = JsonParser.getString(json, "name", "")
    fun getName(): String = name
}

class SectionList(json: JSONArray) : ArrayList<Section>() {
    init {
        (0 until json.length()).forEach { add(Section(JsonParser.getObject(json, it)!!)) }
    }
}

class SortableItem(json: JSONObject) : Orderable<SortableItem>(json.toString()) {
    private val title: String? = JsonParser.getString(json, "title")
    private val position: Int = JsonParser.getInt(json, "position", 0)
    fun getTitle(): String? = title
    override fun getPosition(): Int = position
}

class TicketType(json: JSONObject) : BaseModel(json.toString()) {
    val name: String = JsonParser.getString(json, "name", "")
}

class Location(json: JSONObject) : BaseModel(json.toString()) {
    val id: String = JsonParser.getString(json, "id", "")
    private val title: String = JsonParser.getString(json, "title", "")
    val address: String = JsonParser.getString(json, "address", "")
    val lat: Double? = JsonParser.getDouble(json, "lat")
    val lng: Double? = JsonParser.getDouble(json, "lng")
    fun getTitle(): String = title
    fun hasAddress() = address.isNotBlank()
    fun hasCoordinates() = lat != null && lng != null
}

class Cover(json: JSONArray) {
    val items: List<String> = (0 until json.length()).mapNotNull { JsonParser.getString(json, it) }

    fun isEmpty() = items.isEmpty()

    /** No image: a placeholder shows instead. */
    val placeholder: Boolean get() = items.isEmpty()
}

class Category(json: JSONObject) : BaseModel(json.toString())

class Badge(json: JSONObject) : BaseModel(json.toString()) {
    val imageUrl: String? = JsonParser.getString(json, "image_url")
}


class JobState(json: JSONObject) : BaseModel(json.toString()) {
    val id: String = JsonParser.getString(json, "id", "")
    val title: String = JsonParser.getString(json, "title", "")
    val workerMessage: String? = JsonParser.getString(json, "worker_message")
}

class JobTransition(json: JSONObject) : BaseModel(json.toString()) {
    val id: String = JsonParser.getString(json, "id", "")
    val title: String = JsonParser.getString(json, "title", "")
    val confirmationMessage: String? = JsonParser.getString(json, "confirmation_message")
    /** The state a job moves to. */
    val toState: JSONObject = JsonParser.getObject(json, "to_state", JSONObject())
}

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
