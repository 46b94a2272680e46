package io.aida.plato.data

import android.content.Context
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.models.Comment
import io.aida.plato.models.DownVote
import io.aida.plato.models.Post
import io.aida.plato.models.UpVote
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

interface UpvoteRepository {
    fun find(commentId: String?): UpVote?
    fun upvote(comment: Comment, callback: ResultCallback<String>)
    fun save(vote: UpVote, stored: Boolean)
    fun removeUpvote(comment: Comment, callback: ResultCallback<String>)
    fun delete(vote: UpVote)
}

interface DownvoteRepository {
    fun find(commentId: String?): DownVote?
    fun downvote(comment: Comment, callback: ResultCallback<String>)
    fun save(vote: DownVote, stored: Boolean)
    fun removeDownvote(comment: Comment, callback: ResultCallback<String>)
    fun delete(vote: DownVote)
}

/** A user's up votes of comments. */
class UpvoteRepositoryImpl(context: Context, level: Level, userId: String?) : UpvoteRepository {
    private val store = VoteStore(context, level, userId, "comments", "up")
    override fun find(commentId: String?) = store.find(commentId)?.let { UpVote(it) }
    override fun upvote(comment: Comment, callback: ResultCallback<String>) = store.send(comment.getKey(), true, callback)
    override fun save(vote: UpVote, stored: Boolean) = store.save(vote.json)
    override fun removeUpvote(comment: Comment, callback: ResultCallback<String>) = store.send(comment.getKey(), false, callback)
    override fun delete(vote: UpVote) = store.delete(vote.json)
}

/** A user's down votes of comments. */
class DownvoteRepositoryImpl(context: Context, level: Level, userId: String?) : DownvoteRepository {
    private val store = VoteStore(context, level, userId, "comments", "down")
    override fun find(commentId: String?) = store.find(commentId)?.let { DownVote(it) }
    override fun downvote(comment: Comment, callback: ResultCallback<String>) = store.send(comment.getKey(), true, callback)
    override fun save(vote: DownVote, stored: Boolean) = store.save(vote.json)
    override fun removeDownvote(comment: Comment, callback: ResultCallback<String>) = store.send(comment.getKey(), false, callback)
    override fun delete(vote: DownVote) = store.delete(vote.json)
}

/** The signed-in user's up votes of a forum's posts. */
class UpvoteDataStore(context: Context, level: Level, featureId: String?) {
    private val store = VoteStore(context, level, CurrentUser.getUserId(context, level), "timeline_items", "up")
    fun findVote(postId: String?) = store.find(postId)?.let { UpVote(it) }
    fun createVote(post: Post, callback: ResultCallback<String>) = store.send(post.getIdentity(), true, callback)
    fun saveVote(vote: UpVote, stored: Boolean) = store.save(vote.json)
    fun removeVote(post: Post, callback: ResultCallback<String>) = store.send(post.getIdentity(), false, callback)
    fun deleteVote(vote: UpVote) = store.delete(vote.json)
}

/** The signed-in user's down votes of a forum's posts. */
class DownvoteDataStore(context: Context, level: Level, featureId: String?) {
    private val store = VoteStore(context, level, CurrentUser.getUserId(context, level), "timeline_items", "down")
    fun findVote(postId: String?) = store.find(postId)?.let { DownVote(it) }
    fun createVote(post: Post, callback: ResultCallback<String>) = store.send(post.getIdentity(), true, callback)
    fun saveVote(vote: DownVote, stored: Boolean) = store.save(vote.json)
    fun removeVote(post: Post, callback: ResultCallback<String>) = store.send(post.getIdentity(), false, callback)
    fun deleteVote(vote: DownVote) = store.delete(vote.json)
}
