package io.aida.plato.data

import android.content.Context
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.models.PostModel
import org.json.JSONObject
import java.net.URLEncoder

/** Deletes a post (its author or an admin may). */
class PostDeleter(private val context: Context, private val featureId: String?, private val level: Level) {

    fun delete(post: PostModel, callback: ResultCallback<PostModel>) {
        val user = URLEncoder.encode(CurrentUser.getUserId(context, level) ?: "", "UTF-8")
        Api.call("DELETE", "api/timeline_items/" + post.identity() + "?user_id=" + user, null, object : ResultCallback<JSONObject> {
            override fun onResult(data: JSONObject) = callback.onResult(post)
            override fun onError(messages: List<String>?) = callback.onError(messages)
        })
    }
}
