package io.aida.plato.data

import android.content.Context
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.models.Appointment
import io.aida.plato.models.Reservation
import org.json.JSONObject
import java.net.URLEncoder

/** The owner's side of a slot: invite someone into it, or delete it. */
class InviteClient(private val context: Context, private val level: Level) {

    private fun path(slot: Appointment) = "api/slots/" + URLEncoder.encode(slot.id, "UTF-8")

    /** Gives the slot to inviteeId as an approved meeting, with an optional message. */
    fun invite(slot: Appointment, inviteeId: String, message: String?, callback: ApiCallback<Reservation>) {
        val body = JSONObject().put("by", CurrentUser.getUserId(context, level)).put("user_id", inviteeId).put("message", message)
        ApiCallback.call("POST", path(slot) + "/invite", body, { Reservation(it) }, callback)
    }

    fun delete(slot: Appointment, callback: ResultCallback<Appointment>) {
        ApiCallback.call("DELETE", path(slot) + "?by=" + URLEncoder.encode(CurrentUser.getUserId(context, level) ?: "", "UTF-8"),
            null, { slot }, ResultApiCallback(callback))
    }
}
