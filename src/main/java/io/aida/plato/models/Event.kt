package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** One event of the event calendar; seats -1 means unlimited. */
class Event(json: JSONObject) : BaseModel(json.toString()) {
    val id: String = JsonParser.getString(json, "id", "")
    val title: String = JsonParser.getString(json, "title", "")
    val description: String = JsonParser.getString(json, "description", "")
    val cover = Cover(JsonParser.getArray(json, "cover"))
    val startTime: Date = JsonParser.getDate(json, "start_time")
    val endTime: Date = JsonParser.getDate(json, "end_time")
    val startDate: String = dayKey(startTime)
    val endDate: String = dayKey(endTime)
    val location: Location? = JsonParser.getObject(json, "location")?.let { Location(it) }
    val category: EventCategory? = JsonParser.getObject(json, "category")?.let { EventCategory(it) }
    val speakers: List<User> = users(JsonParser.getArray(json, "speakers"))
    val seats: Int = JsonParser.getInt(json, "seats", -1)
    val rsvpCount: Int = JsonParser.getInt(json, "rsvp_count", 0)
    val attendees: List<User> = users(JsonParser.getArray(json, "attendees"))

    /** Whether the event runs on the day of date. */
    fun isOn(date: Date): Boolean = dayKey(date) in startDate..endDate

    companion object {
        /** The type of the PostEvent sent when an event changes. */
        @JvmStatic
        fun getPostType(): String = "event"

        @JvmStatic
        fun dayKey(date: Date): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)

        private fun users(a: JSONArray) = (0 until a.length()).map { User(a.getJSONObject(it)) }
    }
}

class EventCategory(json: JSONObject) {
    val id: String = JsonParser.getString(json, "id", "")
    val title: String = JsonParser.getString(json, "title", "")
    val maxAttendees: Int = JsonParser.getInt(json, "max_attendees", -1)
}

/** An event as a row of the calendar list. */
class CalendarEvent(val event: Event)

/** The events of an event calendar feature, by start time. */
class EventsResponse(events: List<Event> = emptyList()) {
    val events: List<Event> = events.sortedBy { it.startTime }
    private val rows = this.events.map { CalendarEvent(it) }

    constructor(json: JSONArray) : this((0 until json.length()).map { Event(json.getJSONObject(it)) })

    fun isNotEmpty() = events.isNotEmpty()

    /** The events starting in the month named as "MMM - y". */
    fun forMonth(month: String): List<Event> = events.filter { SimpleDateFormat("MMM - y").format(it.startTime) == month }

    fun eventsOn(date: Date): List<CalendarEvent> = rows.filter { it.event.isOn(date) }

    fun positionOf(event: CalendarEvent): Int = rows.indexOf(event)

    fun hasEventOn(date: Date): Boolean = events.any { it.isOn(date) }

    fun getEvent(id: String?): Event? = events.firstOrNull { it.id == id }

    /** Today when an event runs from today on, else the day the last event started. */
    fun initialDate(): Date {
        val today = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0) }.time
        return events.firstOrNull { !it.endTime.before(today) }?.startTime?.let { if (it.before(today)) today else it }
            ?: events.lastOrNull()?.startTime ?: Date()
    }

    fun toJson(): JSONArray = JSONArray().apply { events.forEach { put(JSONObject(it.toString())) } }

    override fun equals(other: Any?) = other is EventsResponse && other.toJson().toString() == toJson().toString()

    override fun hashCode() = toJson().toString().hashCode()
}

/** Selected ids (of locations, or of categories); empty means all. */
open class IdSelection(ids: Collection<String>) {
    val ids: MutableSet<String> = LinkedHashSet(ids)

    fun isEmpty() = ids.isEmpty()

    fun allows(id: String?) = ids.isEmpty() || id in ids

    override fun toString() = JSONArray(ids).toString()
}

/** The locations a calendar is filtered by. */
class EventFilter(ids: Collection<String> = emptyList()) : IdSelection(ids) {
    constructor(json: String) : this(JsonParser.parseArray(json).let { a -> (0 until a.length()).map { a.getString(it) } })
}

/** The categories a calendar is filtered by. */
class EventSettings(ids: Collection<String> = emptyList()) : IdSelection(ids) {
    constructor(json: String) : this(JsonParser.parseArray(json).let { a -> (0 until a.length()).map { a.getString(it) } })
}

class EventRating(json: JSONObject) : BaseModel(json.toString()) {
    val eventId: String = JsonParser.getString(json, "event_id", "")
    val rating: Double = json.optDouble("rating", 0.0)
    val feedback: String? = JsonParser.getString(json, "feedback")
}
