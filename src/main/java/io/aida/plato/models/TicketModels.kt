package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONArray
import org.json.JSONObject

/** The organisations a ticket master can download; each one is an organisation's config. */
class Organisations() : ArrayList<AppConfig>() {
    constructor(json: JSONArray) : this() {
        (0 until json.length()).forEach { add(AppConfig(json.getJSONObject(it))) }
    }

    fun copy(): Organisations = Organisations().also { it.addAll(this) }

    fun hasOrganisation(organisation: AppConfig): Boolean = any { it.id == organisation.id }

    fun toJsonArray(): JSONArray = JSONArray().also { array -> forEach { array.put(it.json) } }
}

class OrganisationInfo(json: JSONObject) {
    val name: String = JsonParser.getString(json, "name", "")
    val iconUrl: String = JsonParser.getString(json, "icon_url", "")
}

class Locations(json: JSONArray) : ArrayList<Location>() {
    init {
        (0 until json.length()).forEach { add(Location(json.getJSONObject(it))) }
    }

    fun findById(id: String): Location? = firstOrNull { it.id == id }
}

/** How tickets are checked in and printed: the badge template and size, and the guest caps. */
class TicketConfig(json: JSONObject) {
    val template: String = JsonParser.getString(json, "template", "")
    val badgeWidth: Double = json.optDouble("badge_width", 0.3)
    val badgeHeight: Double = json.optDouble("badge_height", 0.4)
    val isAddingEnabled: Boolean = JsonParser.getBoolean(json, "adding_enabled", false)
    val maxAdults: Int = JsonParser.getInt(json, "max_adults", 1)
    val maxKids: Int = JsonParser.getInt(json, "max_kids", 0)
    val maxTotal: Int = JsonParser.getInt(json, "max_total", 1)
}

/** A ticket value shown on the ticket screen, by its attendee key (first_name, email, ...). */
class TicketField(json: JSONObject) {
    val key: String = JsonParser.getString(json, "key", "")
}

class TicketFieldConfig(json: JSONObject) {
    val fields: ArrayList<TicketField> = JsonParser.getArray(json, "fields").let { array ->
        (0 until array.length()).mapTo(ArrayList()) { TicketField(array.getJSONObject(it)) }
    }
}

class FieldGroup(json: JSONObject) {
    val id: String = JsonParser.getString(json, "id", "")
    val title: String = JsonParser.getString(json, "title", "")
    val fields = AdditionalFieldList(JsonParser.getArray(json, "fields"))
}

class FieldGroupConfig(json: JSONObject) {
    val groups: List<FieldGroup> = JsonParser.getArray(json, "groups").let { array ->
        (0 until array.length()).map { FieldGroup(array.getJSONObject(it)) }
    }
}

class FormItemOptions

/** An organisation's tickets (attendees). */
class TMTickets() : ArrayList<Attendee>() {
    constructor(json: JSONArray) : this() {
        (0 until json.length()).forEach { add(Attendee(json.getJSONObject(it))) }
    }

    fun all(): TMTickets = TMTickets().also { it.addAll(this) }

    fun filter(query: String): TMTickets = TMTickets().also { list -> filterTo(list) { it.matchesSearch(query) } }
}

/** One check-in: who came (adults, kids) on which ticket, at which location. */
class TmTicketLog(json: JSONObject) : BaseModel(json.toString()) {
    val ticketId: String = JsonParser.getString(json, "ticket_id", "")
    val adults: Int = JsonParser.getInt(json, "adults", 0)
    val kids: Int = JsonParser.getInt(json, "kids", 0)
}

class TMTicketLogs() : ArrayList<TmTicketLog>() {
    constructor(json: JSONArray) : this() {
        (0 until json.length()).forEach { add(TmTicketLog(json.getJSONObject(it))) }
    }

    val checkedAdults: Int get() = sumOf { it.adults }
    val checkedKids: Int get() = sumOf { it.kids }
    val checkedInCount: Int get() = checkedAdults + checkedKids

    fun groupByTicketId(): HashMap<String, TMTicketLogs> {
        val groups = HashMap<String, TMTicketLogs>()
        forEach { groups.getOrPut(it.ticketId) { TMTicketLogs() }.add(it) }
        return groups
    }

    override fun toString(): String = JSONArray().also { array -> forEach { array.put(it.json) } }.toString()
}
