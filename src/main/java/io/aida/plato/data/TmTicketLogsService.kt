package io.aida.plato.data

import android.app.Activity
import io.aida.plato.Level
import io.aida.plato.models.AppConfig
import io.aida.plato.models.TmTicketLog
import io.aida.plato.util.ToastUtils
import org.json.JSONObject

/** Records check-ins of an organisation's tickets with the backend. */
class TmTicketLogsService(private val organisation: AppConfig, private val activity: Activity, level: Level) {

    /**
     * Sends the check-in and hands the log back at once, so the screen goes on; a check-in the
     * backend refuses (over a cap, an unknown location) is told in a toast.
     */
    fun create(log: TmTicketLog): TmTicketLog {
        val context = activity.applicationContext
        Api.post("api/tm_ticket_logs", log.json, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {}

            override fun onError(messages: List<String>?) {
                ToastUtils.showError(context, "Check-in refused: " + messages.orEmpty().joinToString())
            }
        })
        return log
    }

    /** The organisation's check-in counts, computed by the backend from the logs. */
    fun fetchAnalytics(callback: ResultCallback<JSONObject>) = Api.get("api/organisations/${organisation.id}/analytics", callback)
}
