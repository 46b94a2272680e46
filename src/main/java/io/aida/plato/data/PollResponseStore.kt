package io.aida.plato.data

import android.content.Context
import io.aida.plato.Level

/** The user's answers to the polls of a feature, as the poll screen saves them (ContentRepository). */
class PollResponseStore(context: Context, featureId: String, level: Level) {
    private val responses = ContentRepository(context, level, featureId)

    fun find(pollId: String?): Any? = responses.getResponse(pollId)
}
