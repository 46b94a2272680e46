package io.aida.plato.data

import android.content.Context
import io.aida.plato.Level
import io.aida.plato.models.Assessment
import io.aida.plato.models.Assessments
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject
import java.net.URLEncoder

/** Loads a feature's assessments from the backend, and tells which of them the user has begun. */
class CourseLoader(private val context: Context, private val featureId: String, private val level: Level) {

    fun load(callback: ResultCallback<Assessments>) {
        Api.get("api/assessments?feature_id=" + URLEncoder.encode(featureId, "UTF-8"), object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) = callback.onSuccess(Assessments(JsonParser.getArray(data, "items")))

            override fun onError(messages: List<String>?) = callback.onError(messages)
        })
    }

    /** Begun: its questions were picked and kept for the user. */
    fun isStarted(assessment: Assessment): Boolean =
        !QuestionLoader(context, featureId, level, assessment.id).loadIds().isEmpty()
}
