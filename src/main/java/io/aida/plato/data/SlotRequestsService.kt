package io.aida.plato.data

import android.content.Context
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.models.Appointment
import io.aida.plato.models.Reservation
import io.aida.plato.models.SlotData
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Meeting requests on slots: ask for a slot, accept or cancel a request, offer a new slot, and
 * the requests of a user. Calls carry the signed-in user's id.
 */
class SlotRequestsService(private val context: Context, private val level: Level) {

    private fun me(): String? = CurrentUser.getUserId(context, level)

    private fun encode(value: String?) = URLEncoder.encode(value ?: "", "UTF-8")

    fun fetch(id: String, callback: ResultCallback<Reservation>) {
        ApiCallback.call("GET", "api/slot_requests/" + encode(id), null, { Reservation(it) }, ResultApiCallback(callback))
    }

    /** Asks the slot's owner for the slot; the answer is the pending request. */
    fun create(request: Reservation, callback: ApiCallback<Reservation>) {
        val body = JSONObject(request.toString()).put("requestor_id", me())
        body.remove("id")
        ApiCallback.call("POST", "api/slot_requests", body, { Reservation(it) }, callback)
    }

    fun accept(request: Reservation, callback: ApiCallback<Reservation>) {
        ApiCallback.call("POST", "api/slot_requests/" + encode(request.id) + "/accept", JSONObject().put("by", me()),
            { Reservation(it) }, callback)
    }

    fun cancel(request: Reservation, callback: ResultCallback<Reservation>) {
        ApiCallback.call("POST", "api/slot_requests/" + encode(request.id) + "/cancel", JSONObject().put("by", me()),
            { Reservation(it) }, ResultApiCallback(callback))
    }

    /** The signed-in user's open (pending or approved) requests for slots of userId. */
    fun fetchSlotData(userId: String, callback: ResultCallback<SlotData>) {
        ApiCallback.call("GET", "api/slot_requests?user_id=" + encode(userId) + "&requestor_id=" + encode(me()), null,
            { SlotData(JsonParser.getArray(it, "items")).filterTo(SlotData()) { r -> r.status != 2 } },
            ResultApiCallback(callback))
    }

    /** Every request the user takes part in, as owner or requestor, in start order. */
    fun fetchMeetings(userId: String, callback: ResultCallback<SlotData>) {
        ApiCallback.call("GET", "api/users/" + encode(userId) + "/meetings", null,
            { SlotData(JsonParser.getArray(it, "items")) }, ResultApiCallback(callback))
    }

    /** Creates a slot of the signed-in user from start to end (epoch seconds). */
    fun createSlot(start: Long, end: Long, callback: ApiCallback<Appointment>) {
        ApiCallback.call("POST", "api/slots", JSONObject().put("user_id", me()).put("start", start).put("end", end),
            { Appointment(it) }, callback)
    }

    /** Asks userId for a meeting from start to end (epoch seconds); the answer is the pending request. */
    fun ask(userId: String, start: Long, end: Long, callback: ApiCallback<Reservation>) {
        ApiCallback.call("POST", "api/users/" + encode(userId) + "/slot_requests",
            JSONObject().put("requestor_id", me()).put("start", start).put("end", end), { Reservation(it) }, callback)
    }

    /** Creates a slot of the signed-in user and gives it to requestorId as an approved meeting. */
    fun offer(start: Long, end: Long, requestorId: String, callback: ApiCallback<Reservation>) {
        ApiCallback.call("POST", "api/slots/offer", JSONObject().put("user_id", me()).put("start", start).put("end", end)
            .put("requestor_id", requestorId), { Reservation(it) }, callback)
    }
}
