package io.aida.plato.data

import android.content.Context
import io.aida.plato.Level
import io.aida.plato.models.PollResponse
import org.json.JSONObject

/** What this device answered in a feature's items (its poll votes), kept in shared preferences. */
class ContentRepository(context: Context, private val featureId: String, private val level: Level) {

    private val prefs = context.getSharedPreferences("content_responses", Context.MODE_PRIVATE)

    private fun key(id: String) = level.id + "." + featureId + "." + id

    fun getResponse(id: String): Any? = prefs.getString(key(id), null)?.let { PollResponse(JSONObject(it)) }

    fun saveResponse(response: PollResponse) {
        prefs.edit().putString(key(response.pollId), response.toString()).apply()
    }
}
