package io.aida.plato.activities.agenda

import io.aida.plato.models.FeatureOptions
import org.json.JSONObject

/** The agenda feature's options; each part is on unless the options turn it off. */
class AgendaConfig(featureOptions: FeatureOptions?) {
    private val options = featureOptions?.json ?: JSONObject()

    fun isRatingEnabled() = options.optBoolean("rating", true)
    fun isRatingAfterEnd() = options.optBoolean("rating_after_end", false)
    fun isQuestionsEnabled() = options.optBoolean("questions", true)
    fun isNotesEnabled() = options.optBoolean("notes", true)
    fun isRsvpEnabled() = options.optBoolean("rsvp", true)
}
