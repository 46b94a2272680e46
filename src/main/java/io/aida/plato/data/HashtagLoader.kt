/*
 * Asks the backend for a feature's hashtags that start with a typed prefix and hands them on as
 * Hashtags.
 */
package io.aida.plato.data

import android.content.Context
import io.aida.plato.Level
import io.aida.plato.models.Hashtags
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject
import java.net.URLEncoder

/** The hashtags used in a feature that start with what the user typed. */
class HashtagLoader(private val context: Context, private val featureId: String, private val level: Level) {

    fun load(prefix: String, callback: ApiCallback<Hashtags>) {
        // Both values are URL-encoded, so a prefix such as "a&b" is sent as "a%26b" and cannot cut
        // the query short.
        val path = "api/hashtags?feature_id=" + URLEncoder.encode(featureId, "UTF-8") + "&prefix=" + URLEncoder.encode(prefix, "UTF-8")
        Api.get(path, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) = callback.onSuccess(200, Hashtags(JsonParser.getArray(data, "items")))
            // Every failure reaches the caller as status 0, and the messages are dropped.
            override fun onError(messages: List<String>?) = callback.onError(0)
        })
    }
}
