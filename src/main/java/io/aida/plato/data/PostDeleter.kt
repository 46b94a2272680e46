package io.aida.plato.data

import android.content.Context
import android.util.Base64
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.models.Post
import io.aida.plato.models.PostModel
import org.json.JSONObject
import java.io.File
import java.net.URLEncoder

/** Creates a post of a feature (text, an image or a video), or deletes one (its author or an admin may). */
class PostDeleter(private val context: Context, private val featureId: String?, private val level: Level) {

    fun delete(post: PostModel, callback: ResultCallback<PostModel>) {
        val user = URLEncoder.encode(CurrentUser.getUserId(context, level) ?: "", "UTF-8")
        Api.call("DELETE", "api/timeline_items/" + post.identity() + "?user_id=" + user, null, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) = callback.onSuccess(post)
            override fun onError(messages: List<String>?) = callback.onError(messages)
        })
    }

    /** A forum post: its author or a moderator may delete it. */
    fun delete(post: Post, callback: ResultCallback<Post>) {
        val user = URLEncoder.encode(CurrentUser.getUserId(context, level) ?: "", "UTF-8")
        Api.call("DELETE", "api/timeline_items/" + post.getIdentity() + "?user_id=" + user, null, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) = callback.onSuccess(post)
            override fun onError(messages: List<String>?) = callback.onError(messages)
        })
    }

    /**
     * Posts the signed-in user's text with an optional image (sent along, base64) or the URL of an
     * uploaded video; the answer is the post as stored.
     */
    fun createPost(title: String, message: String, image: File?, videoUrl: String?, categoryId: String?,
                   anonymous: Boolean, clientUuid: String?, callback: ResultCallback<PostModel>) {
        val body = JSONObject().put("user_id", CurrentUser.getUserId(context, level)).put("title", title)
            .put("description", message).put("video_path", videoUrl).put("category_id", categoryId)
            .put("anonymous", anonymous).put("client_uuid", clientUuid)
        if (image != null) body.put("image_data", Base64.encodeToString(image.readBytes(), Base64.NO_WRAP))
        Api.post("api/timeline/" + URLEncoder.encode(featureId ?: "", "UTF-8") + "/posts", body, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) = callback.onSuccess(PostModel(data))
            override fun onError(messages: List<String>?) = callback.onError(messages)
        })
    }
}
