package io.aida.plato.data

import android.content.Context
import io.aida.plato.Level

/** The user's answers to the polls of a feature, kept on the device. */
class PollResponseStore(context: Context, private val featureId: String, private val level: Level) {
    private val prefs = context.getSharedPreferences("poll_responses", Context.MODE_PRIVATE)

    fun find(pollId: String?): String? = prefs.getString(level.id + "/" + featureId + "/" + pollId, null)
}
