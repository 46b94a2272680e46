package io.aida.plato.activities.event_calendars

import io.aida.plato.models.FeatureOptions
import org.json.JSONObject

/** The event calendar feature's options; each part is on unless the options turn it off. */
class EventCalendarConfig(featureOptions: FeatureOptions?) {
    private val options = featureOptions?.json ?: JSONObject()
    val showRsvps = options.optBoolean("rsvps", true)
    val showRating = options.optBoolean("rating", true)
    val showQanda = options.optBoolean("qanda", true)
    val showNotes = options.optBoolean("notes", true)
    val showSpeakers = options.optBoolean("speakers", true)
    val showRsvpAvatars = options.optBoolean("rsvp_avatars", true)
    val showTime = options.optBoolean("time", true)

    fun monthViewEnabled() = options.optBoolean("month_view", true)
}
