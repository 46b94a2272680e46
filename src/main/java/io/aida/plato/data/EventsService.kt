package io.aida.plato.data

import androidx.fragment.app.FragmentActivity
import io.aida.plato.Level
import io.aida.plato.models.EventRating
import io.aida.plato.models.EventsResponse
import io.aida.plato.models.Rsvp
import org.json.JSONArray
import org.json.JSONObject

/** The events of an event calendar feature: the device's cache, refreshed from the server. */
class EventsService(private val activity: FragmentActivity, private val featureId: String, private val level: Level) {
    private val loader = CachedLoader(AgendaStore(activity, level, featureId).prefs, "events",
        { "api/calendar_events?feature_id=$featureId&user_id=" + AgendaStore.userId(activity, level) }, { EventsResponse(JSONArray(it)) }, true)

    /** The cached events; the server's when nothing is cached yet. */
    fun load(callback: Callback<EventsResponse>) {
        val cached = loader.cached()
        if (cached != null) return callback.deliver(false, cached)
        refresh(object : ResultCallback<EventsResponse> {
            override fun onSuccess(data: EventsResponse) = callback.deliver(true, data)
            override fun onError(messages: List<String>?) = callback.deliver(false, EventsResponse())
        })
    }

    /** The server's events, stored as the new cache. */
    fun refresh(callback: ResultCallback<EventsResponse>) = loader.refresh(callback)

    /** One event by id from the server, as its JSON text. */
    fun fetchEvent(eventId: String, callback: ResultCallback<String>) {
        Api.callText("GET", "api/calendar_events/$eventId", null, callback)
    }
}

/**
 * The user's event RSVPs. save keeps one on the device only (events with unlimited seats);
 * saveWithCallback books it on the server, which counts the seats, and keeps it when accepted.
 */
class EventRsvpService(private val activity: FragmentActivity, featureId: String, private val level: Level) {
    private val store = AgendaStore(activity, level, featureId)

    fun get(eventId: String): Rsvp? = store.getObject("rsvp.$eventId")?.let { Rsvp(it) }

    fun save(rsvp: Rsvp) {
        store.put("rsvp." + rsvp.getContactId(), rsvp.toString())
    }

    fun saveWithCallback(rsvp: Rsvp, callback: ApiCallback<String>) {
        val body = JSONObject().put("status", JSONObject(rsvp.toString()).optString("status"))
            .put("user_id", AgendaStore.userId(activity, level)).put("user_name", AgendaStore.userName(activity, level))
        Api.call("POST", "api/calendar_events/" + rsvp.getContactId() + "/rsvp", body, object : ApiCallback<JSONObject>() {
            override fun onSuccess(statusCode: Int, data: JSONObject) {
                save(rsvp)
                callback.onSuccess(statusCode, data.toString())
            }

            override fun onError(statusCode: Int) = callback.onError(statusCode)
        })
    }
}

/** The user's event ratings: kept on the device and sent to the server. */
class EventRatingService(private val activity: FragmentActivity, featureId: String, private val level: Level) {
    private val store = AgendaStore(activity, level, featureId)

    fun get(eventId: String): EventRating? = store.getObject("rating.$eventId")?.let { EventRating(it) }

    fun save(rating: EventRating) {
        store.put("rating." + rating.eventId, rating.toString())
        val body = JSONObject(rating.toString()).put("user_id", AgendaStore.userId(activity, level))
        Api.post("api/calendar_events/" + rating.eventId + "/rating", body, IGNORE)
    }
}
