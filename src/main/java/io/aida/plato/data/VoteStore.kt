package io.aida.plato.data

import android.content.Context
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import org.json.JSONObject
import java.net.URLEncoder

/**
 * One user's votes of one kind ("up" or "down") on items ("comments" or "posts"): the server
 * counts them (one vote per user and item; its answer is the item as updated), the device keeps
 * those the server agreed to.
 */
internal class VoteStore(private val context: Context, private val level: Level, private val userId: String?,
                         private val items: String, private val kind: String) {

    private val prefs = context.getSharedPreferences("votes", Context.MODE_PRIVATE)

    private fun key(itemId: String?) = level.id + "/" + items + "/" + userId + "/" + kind + "/" + itemId

    fun find(itemId: String?): JSONObject? = prefs.getString(key(itemId), null)?.let { JSONObject(it) }

    fun save(vote: JSONObject) = prefs.edit().putString(key(vote.optString("item_id")), vote.toString()).apply()

    fun delete(vote: JSONObject) = prefs.edit().remove(key(vote.optString("item_id"))).apply()

    /** Casts (add = true) or takes back this user's vote on the item. */
    fun send(itemId: String?, add: Boolean, callback: ResultCallback<String>) {
        val user = URLEncoder.encode(userId ?: CurrentUser.getUserId(context, level) ?: "", "UTF-8")
        val path = "api/" + items + "/" + itemId + "/" + kind + "vote?user_id=" + user
        Api.callText(if (add) "POST" else "DELETE", path, null, callback)
    }
}
