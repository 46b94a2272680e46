/*
 * Keeps the signed-in user's down votes of posts in a VoteStore for timeline items, and wraps what
 * it finds in DownVote.
 */
package io.aida.plato.data

import android.content.Context
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.models.DownVote
import io.aida.plato.models.Post

/** The signed-in user's down votes of a forum's posts. */
class DownvoteDataStore(context: Context, level: Level, featureId: String?) {
    private val store = VoteStore(context, level, CurrentUser.getUserId(context, level), "timeline_items", "down")
    fun findVote(postId: String?) = store.find(postId)?.let { DownVote(it) }
    /**
     * Creating and removing a vote both call send with the post's identity: true adds the vote,
     * false takes it back.
     */
    fun createVote(post: Post, callback: ResultCallback<String>) = store.send(post.getIdentity(), true, callback)
    fun saveVote(vote: DownVote, stored: Boolean) = store.save(vote.json)
    fun removeVote(post: Post, callback: ResultCallback<String>) = store.send(post.getIdentity(), false, callback)
    fun deleteVote(vote: DownVote) = store.delete(vote.json)
}
