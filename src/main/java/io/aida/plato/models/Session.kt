/*
 * Reads a session's fields once from its JSON when built and keeps them in read-only values behind
 * getters. Nested objects become Location, SessionImage, Track and Presentation, or null when
 * absent, and each speakers element becomes a User.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject
import java.util.Date

/** One session of an agenda: times (epoch seconds), place, image, colour, track, speakers, slides. */
class Session(json: JSONObject) : BaseModel(json.toString()) {
    private val id: String = JsonParser.getString(json, "id", "")
    private val title: String = JsonParser.getString(json, "title", "")
    private val description: String? = JsonParser.getString(json, "description")
    private val color: String? = JsonParser.getString(json, "color")
    private val startTime: Date = JsonParser.getDate(json, "start_time")
    private val endTime: Date = JsonParser.getDate(json, "end_time")
    private val location: Location? = JsonParser.getObject(json, "location")?.let { Location(it) }
    private val image: SessionImage? = JsonParser.getObject(json, "image")?.let { SessionImage(it) }
    private val track: Track? = JsonParser.getObject(json, "track")?.let { Track(it) }
    private val speakers: List<User> = JsonParser.getArray(json, "speakers").let { a -> (0 until a.length()).map { User(a.getJSONObject(it)) } }
    private val presentation: Presentation? = JsonParser.getObject(json, "presentation")?.let { Presentation(it) }

    fun getId() = id
    fun getTitle() = title
    fun getDescription() = description
    fun getColor() = color
    fun getStartTime() = startTime
    fun getEndTime() = endTime
    /**
     * Same value as getEndTime.
     */
    fun getEndDateTime() = endTime
    fun getLocation() = location
    fun getImage() = image
    fun getTrack() = track
    fun getSpeakers() = speakers
    /**
     * A blank or missing presentation URL counts as no presentation.
     */
    fun hasPresentation() = presentation != null && presentation.getUrl().isNotBlank()
    /**
     * Throws NullPointerException when there is no presentation object; check hasPresentation
     * first.
     */
    fun getPresentation() = presentation!!

    /**
     * Whole seconds since the epoch as text, rounded down: 1234567 ms gives "1234".
     */
    companion object {
        /** The time of a change to a session, sent with its PostEvent. */
        @JvmStatic
        fun now(): String = (System.currentTimeMillis() / 1000).toString()
    }
}
