package io.aida.plato.models

import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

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
