/*
 * Hides or shows one social post of a feature as the signed-in user. Hide and show differ only in
 * the action word that send appends to the post's timeline_items path. The caller gets either true
 * or the backend's error messages.
 */
package io.aida.plato.data

import android.content.Context
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.models.SocialPost
import org.json.JSONObject

/** An admin hides or shows an Instagram or Twitter item of a feature. */
class InstagramHelper(private val context: Context, private val featureId: String, private val level: Level) {

    fun hide(item: SocialPost, callback: ResultCallback<Boolean>) = send(item, "hide", callback)

    fun show(item: SocialPost, callback: ResultCallback<Boolean>) = send(item, "show", callback)

    private fun send(item: SocialPost, action: String, callback: ResultCallback<Boolean>) {
        // When the user id is null, org.json's put leaves the user_id key out of the body.
        val body = JSONObject().put("user_id", CurrentUser.getUserId(context, level)).put("feature_id", featureId)
        Api.post("api/timeline_items/" + item.identity() + "/" + action, body, object : ResultCallback<JSONObject> {
            // The backend's answer body is ignored; success is reported only as true.
            override fun onSuccess(data: JSONObject) = callback.onSuccess(true)
            override fun onError(messages: List<String>?) = callback.onError(messages)
        })
    }
}
