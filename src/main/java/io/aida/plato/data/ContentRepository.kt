package io.aida.plato.data

import android.content.Context
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.models.Likable
import io.aida.plato.models.Like
import io.aida.plato.models.PollResponse
import org.json.JSONObject

/**
 * What the signed-in user did with the items of one feature: likes (the server counts them, its
 * answer is the item as updated; the device keeps those the server agreed to) and answers (poll
 * votes), kept on the device.
 */
open class ContentRepository(private val context: Context, private val level: Level, private val featureId: String?) : LikeRepository {

    private val prefs = context.getSharedPreferences("likes", Context.MODE_PRIVATE)

    private fun key(itemId: String?) = level.id + "/" + (featureId ?: "-") + "/" + CurrentUser.getUserId(context, level) + "/" + itemId

    override fun find(itemId: String?): Like? = prefs.getString(key(itemId), null)?.let { Like(JSONObject(it)) }

    override fun like(likable: Likable, callback: ResultCallback<String>) = send("like", likable, callback)

    override fun unlike(likable: Likable, callback: ResultCallback<String>) = send("unlike", likable, callback)

    private fun send(action: String, likable: Likable, callback: ResultCallback<String>) {
        val body = JSONObject().put("user_id", CurrentUser.getUserId(context, level))
        Api.callText("POST", "api/timeline_items/" + likable.identity() + "/" + action, body, callback)
    }

    override fun store(like: Like, stored: Boolean) {
        prefs.edit().putString(key(like.itemId), like.toString()).apply()
    }

    override fun remove(like: Like) {
        prefs.edit().remove(key(like.itemId)).apply()
    }

    private val responses = context.getSharedPreferences("content_responses", Context.MODE_PRIVATE)

    fun getResponse(id: String?): Any? = responses.getString(level.id + "." + featureId + "." + id, null)?.let { PollResponse(JSONObject(it)) }

    fun saveResponse(response: PollResponse) {
        responses.edit().putString(level.id + "." + featureId + "." + response.pollId, response.toString()).apply()
    }
}
