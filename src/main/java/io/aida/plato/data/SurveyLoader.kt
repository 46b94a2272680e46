package io.aida.plato.data

import android.content.Context
import io.aida.plato.Level
import io.aida.plato.models.LearningModule
import io.aida.plato.models.SurveyItem
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Loads a JSON document of a feature from the backend, kept in shared preferences: the cached
 * copy first, then the backend's when it differs.
 */
open class CachedLoader<T>(context: Context, private val key: String, private val path: String, private val make: (JSONObject) -> T) {

    private val prefs = context.getSharedPreferences("loaders", Context.MODE_PRIVATE)

    fun load(callback: Callback<T>) {
        val cached = prefs.getString(key, null)
        if (cached != null) callback.deliver(true, make(JSONObject(cached)))
        Api.get(path, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                prefs.edit().putString(key, data.toString()).apply()
                if (cached == null || JSONObject(cached).toString() != data.toString()) callback.deliver(false, make(data))
            }

            override fun onError(messages: List<String>?) {
                if (cached == null) callback.fail(messages)
            }
        })
    }
}

/** The surveys of a feature; one survey by id from the backend. */
class SurveyLoader(context: Context, featureId: String, level: Level) :
    CachedLoader<SurveyItem>(context, "surveys." + level.id + "." + featureId,
        "api/surveys?feature_id=" + URLEncoder.encode(featureId, "UTF-8"), { SurveyItem(it) }) {

    fun fetch(surveyId: String, callback: ResultCallback<String>) {
        Api.callText("GET", "api/surveys/" + URLEncoder.encode(surveyId, "UTF-8"), null, callback)
    }
}

/** The learning module of a feature, with its surveys. */
class LearningModuleLoader(context: Context, featureId: String, level: Level) :
    CachedLoader<LearningModule>(context, "learning_module." + level.id + "." + featureId,
        "api/learning_modules/" + URLEncoder.encode(featureId, "UTF-8"), { LearningModule(it) })
