package io.aida.plato.services

import android.content.Context
import io.aida.plato.Level
import io.aida.plato.data.Api
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.TagList
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

/** The tags a feature's contacts can carry: the last stored list, and a load from the backend. */
class StatusLoader(context: Context, private val featureId: String, private val level: Level) {

    private val prefs = context.getSharedPreferences("contact_tags", Context.MODE_PRIVATE)
    private val key = level.id + "." + featureId

    fun cachedData(): TagList? = prefs.getString(key, null)?.let { TagList(JsonParser.parseArray(it)) }

    fun load(callback: ResultCallback<TagList>) {
        Api.get("api/contact_tags?feature_id=$featureId", object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                val items = JsonParser.getArray(data, "items")
                prefs.edit().putString(key, items.toString()).apply()
                callback.onSuccess(TagList(items))
            }

            override fun onError(messages: List<String>?) = callback.onError(messages)
        })
    }
}
