/*
 * Comment up votes over a VoteStore for the given user id, keyed by the comment's key; when that
 * id is null, send falls back to the level's current user id.
 */
package io.aida.plato.data

import android.content.Context
import io.aida.plato.Level
import io.aida.plato.models.Comment
import io.aida.plato.models.UpVote

/** A user's up votes of comments. */
class UpvoteRepositoryImpl(context: Context, level: Level, userId: String?) : UpvoteRepository {
    private val store = VoteStore(context, level, userId, "comments", "up")
    override fun find(commentId: String?) = store.find(commentId)?.let { UpVote(it) }
    /**
     * Only sends the POST; the device's copy changes only through save or delete.
     */
    override fun upvote(comment: Comment, callback: ResultCallback<String>) = store.send(comment.getKey(), true, callback)
    override fun save(vote: UpVote, stored: Boolean) = store.save(vote.json)
    override fun removeUpvote(comment: Comment, callback: ResultCallback<String>) = store.send(comment.getKey(), false, callback)
    override fun delete(vote: UpVote) = store.delete(vote.json)
}
