package io.aida.plato.data

import androidx.fragment.app.FragmentActivity
import io.aida.plato.Level
import io.aida.plato.models.SessionList
import io.aida.plato.models.SessionRating
import io.aida.plato.models.SessionRsvp
import org.json.JSONArray
import org.json.JSONObject

/** The sessions of an agenda feature: from the device's cache, then from the server. */
class SessionsService(private val activity: FragmentActivity, private val featureId: String, private val level: Level) {
    private val loader = CachedLoader(AgendaStore(activity, level, featureId).prefs, "sessions",
        { "api/sessions?feature_id=$featureId" }, { SessionList(JSONArray(it)) }, true)

    /** Hands on the cached list at once when there is one, then the server's when it differs. */
    fun load(callback: Callback<SessionList>) = loader.load(object : Callback<SessionList>(null) {
        override fun onResult(fromCache: Boolean, data: SessionList) = callback.deliver(!fromCache, data)
        override fun onError(messages: List<String>?) = callback.deliver(false, SessionList(JSONArray()))
    })

    /** One session by id from the server, as its JSON text. */
    fun fetch(sessionId: String, callback: ResultCallback<String>) {
        Api.callText("GET", "api/sessions/$sessionId", null, callback)
    }
}

/** The user's session RSVPs: kept on the device and sent to the server. */
class SessionRsvpService(private val activity: FragmentActivity, featureId: String, private val level: Level) {
    private val store = AgendaStore(activity, level, featureId)

    fun find(sessionId: String): SessionRsvp? = store.getObject("rsvp.$sessionId")?.let { SessionRsvp(it) }

    fun save(rsvp: SessionRsvp) {
        store.put("rsvp." + rsvp.sessionId, rsvp.toString())
        val body = JSONObject(rsvp.toString()).put("user_id", AgendaStore.userId(activity, level))
        Api.post("api/sessions/" + rsvp.sessionId + "/rsvp", body, IGNORE)
    }
}

/** The user's session ratings: kept on the device and sent to the server. */
class SessionRatingService(private val activity: FragmentActivity, featureId: String, private val level: Level) {
    private val store = AgendaStore(activity, level, featureId)

    fun find(sessionId: String): SessionRating? = store.getObject("rating.$sessionId")?.let { SessionRating(it) }

    fun save(rating: SessionRating) {
        store.put("rating." + rating.sessionId, rating.toString())
        val body = JSONObject(rating.toString()).put("user_id", AgendaStore.userId(activity, level))
        Api.post("api/sessions/" + rating.sessionId + "/rating", body, IGNORE)
    }
}

/** For calls whose answer the screen does not wait for. */
internal val IGNORE = object : ResultCallback<JSONObject> {
    override fun onSuccess(data: JSONObject) {}
    override fun onError(messages: List<String>?) {}
}
