/*
 * Posts an EventLog to the backend, copying its JSON and adding the current level's id under
 * "level". Nothing waits for the answer: success is ignored and a failure only goes to
 * ErrorLogger, so the caller never learns whether the report arrived.
 */
package io.aida.plato.analytics

import android.content.Context
import io.aida.plato.Level
import io.aida.plato.data.Api
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.EventLog
import logging.errors.ErrorLogger
import org.json.JSONObject

/** Sends the user's answers (such as the rating prompt's) to the backend's event log. */
class FeedbackReporter(private val context: Context, private val level: Level) {

    fun report(log: EventLog) {
        // log.toString() must be valid JSON object text; otherwise JSONObject throws before
        // anything is sent.
        Api.post("api/event_logs", JSONObject(log.toString()).put("level", level.id), object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {}

            override fun onError(messages: List<String>?) {
                ErrorLogger.log(RuntimeException(messages.toString()))
            }
        })
    }
}
