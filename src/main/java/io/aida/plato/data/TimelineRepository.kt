package io.aida.plato.data

import android.content.Context
import io.aida.plato.AppHelper
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.models.TimelineItems
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject
import java.net.URLEncoder

/**
 * The items of a timeline feature, page by page, newest first; the first page is kept on the
 * device and shown before the network answers. A hashtag narrows the items to those that carry it.
 */
class TimelineRepository(private val context: Context, private val featureId: String, private val level: Level) {

    private val prefs = context.getSharedPreferences("timeline_cache", Context.MODE_PRIVATE)
    private val cacheKey = level.id + "/" + featureId

    /** The cached first page (if any), then the first page from the network. */
    fun load(callback: Callback<TimelineItems>) {
        prefs.getString(cacheKey, null)?.let { callback.deliver(true, TimelineItems(JsonParser.parseArray(it))) }
        loadPage(1, null, object : ResultCallback<TimelineItems> {
            override fun onSuccess(data: TimelineItems) = callback.deliver(false, data)
            override fun onError(messages: List<String>?) {}
        })
    }

    fun load(callback: ResultCallback<TimelineItems>) = loadPage(1, null, callback)

    fun load(after: String, before: String, hashtag: String, callback: ResultCallback<TimelineItems>) = loadPage(1, hashtag, callback)

    fun loadPage(page: Int, hashtag: String?, callback: ResultCallback<TimelineItems>) {
        var path = "api/timeline/" + enc(featureId) + "?page=" + page + "&per_page=" + AppHelper.AppSettings.pageSize +
            "&user_id=" + enc(CurrentUser.getUserId(context, level) ?: "")
        if (hashtag != null) path += "&hashtag=" + enc(hashtag)
        Api.get(path, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                val items = JsonParser.getArray(data, "items")
                if (page == 1 && hashtag == null) prefs.edit().putString(cacheKey, items.toString()).apply()
                callback.onSuccess(TimelineItems(items))
            }

            override fun onError(messages: List<String>?) = callback.onError(messages)
        })
    }

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
}
