package io.aida.plato.data

import android.app.Activity
import io.aida.plato.Level
import io.aida.plato.models.AppConfig
import io.aida.plato.models.TmTicketLog
import io.aida.plato.util.ToastUtils
import org.json.JSONObject
import kotlin.concurrent.thread

/** Records check-ins of an organisation's tickets with the backend. */
class TmTicketLogsService(private val organisation: AppConfig, private val activity: Activity, level: Level) {

    /**
     * Sends the check-in and answers once the backend has: the stored log, or null when the backend
     * refuses it (over a cap, an unknown location), which a toast tells. The call runs on a worker
     * thread while the caller waits for its answer.
     */
    fun create(log: TmTicketLog): TmTicketLog? {
        var answer: Result<JSONObject>? = null
        thread { answer = runCatching { Api.execute("POST", "api/tm_ticket_logs", log.json) } }.join()
        return answer!!.fold({ TmTicketLog(it) }, {
            ToastUtils.showError(activity.applicationContext, "Check-in refused: " + it.message)
            null
        })
    }

    /** The organisation's check-in counts, computed by the backend from the logs. */
    fun fetchAnalytics(callback: ResultCallback<JSONObject>) = Api.get("api/organisations/${organisation.id}/analytics", callback)
}
