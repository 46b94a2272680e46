package io.aida.plato.services

import android.content.Context
import io.aida.plato.Level
import io.aida.plato.data.CachedLoader
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.TagList
import io.aida.plato.util.json.JsonParser

/** The tags a feature's contacts can carry: the last stored list, and a load from the backend. */
class StatusLoader(context: Context, featureId: String, level: Level) :
    CachedLoader<TagList>(context.getSharedPreferences("contact_tags", Context.MODE_PRIVATE), level.id + "." + featureId,
        { "api/contact_tags?feature_id=$featureId" }, { TagList(JsonParser.parseArray(it)) }, true) {

    fun cachedData(): TagList? = cached()

    fun load(callback: ResultCallback<TagList>) = refresh(callback)
}
