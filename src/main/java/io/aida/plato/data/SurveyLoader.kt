package io.aida.plato.data

import android.content.Context
import android.content.SharedPreferences
import io.aida.plato.Level
import io.aida.plato.models.LearningModule
import io.aida.plato.models.SurveyItem
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject
import java.net.URLEncoder

/**
 * A JSON document of a feature from the backend, kept in shared preferences (its "items" array
 * only, when items is set): cached gives the stored copy, refresh reads the backend's and stores
 * it, load hands on the stored copy first, then the backend's when it differs.
 */
open class CachedLoader<T>(private val prefs: SharedPreferences, private val key: String, private val path: () -> String,
                           private val make: (String) -> T, private val items: Boolean = false) {

    constructor(context: Context, key: String, path: String, make: (JSONObject) -> T) :
        this(context.getSharedPreferences("loaders", Context.MODE_PRIVATE), key, { path }, { make(JSONObject(it)) })

    fun cached(): T? = prefs.getString(key, null)?.let(make)

    fun refresh(callback: ResultCallback<T>) = pull(object : ResultCallback<String> {
        override fun onSuccess(data: String) = callback.onSuccess(make(data))
        override fun onError(messages: List<String>?) = callback.onError(messages)
    })

    fun load(callback: Callback<T>) {
        val cached = prefs.getString(key, null)
        if (cached != null) callback.deliver(true, make(cached))
        pull(object : ResultCallback<String> {
            override fun onSuccess(data: String) {
                if (data != cached) callback.deliver(false, make(data))
            }

            override fun onError(messages: List<String>?) {
                if (cached == null) callback.fail(messages)
            }
        })
    }

    /** The backend's answer, stored and handed on as the stored text. */
    private fun pull(callback: ResultCallback<String>) {
        Api.get(path(), object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                val text = (if (items) JsonParser.getArray(data, "items") else data).toString()
                prefs.edit().putString(key, text).apply()
                callback.onSuccess(text)
            }

            override fun onError(messages: List<String>?) = callback.onError(messages)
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
