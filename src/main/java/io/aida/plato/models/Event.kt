/*
 * Parses one calendar event from JSON into fixed fields, all read once at construction. Start and
 * end times are also kept as yyyy-MM-dd day keys, which isOn compares as plain strings.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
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
    /**
     * Zero-padded year-month-day strings sort in the same order as the days they name, so isOn's
     * string range check works as a day range check.
     */
    val startDate: String = dayKey(startTime)
    val endDate: String = dayKey(endTime)
    /**
     * Location and category stay null when JsonParser finds no object, rather than becoming empty
     * objects.
     */
    val location: Location? = JsonParser.getObject(json, "location")?.let { Location(it) }
    val category: EventCategory? = JsonParser.getObject(json, "category")?.let { EventCategory(it) }
    val speakers: List<User> = users(JsonParser.getArray(json, "speakers"))
    /**
     * Unlimited seats are encoded as -1, which is also the fallback passed for a missing "seats".
     */
    val seats: Int = JsonParser.getInt(json, "seats", -1)
    val rsvpCount: Int = JsonParser.getInt(json, "rsvp_count", 0)
    val attendees: List<User> = users(JsonParser.getArray(json, "attendees"))

    /** Whether the event runs on the day of date. */
    fun isOn(date: Date): Boolean = dayKey(date) in startDate..endDate

    companion object {
        /** The type of the PostEvent sent when an event changes. */
        @JvmStatic
        fun getPostType(): String = "event"

        /**
         * A new formatter is built on each call, so no SimpleDateFormat instance is shared between
         * threads. Locale.US keeps the digits ASCII whatever the device locale.
         */
        @JvmStatic
        fun dayKey(date: Date): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)

        private fun users(a: JSONArray) = (0 until a.length()).map { User(a.getJSONObject(it)) }
    }
}
