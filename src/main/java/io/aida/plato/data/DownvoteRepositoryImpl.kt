/*
 * Implements the comment down-vote contract on a VoteStore for comments, tied to the given user
 * id; each call goes straight to the store.
 */
package io.aida.plato.data

import android.content.Context
import io.aida.plato.Level
import io.aida.plato.models.Comment
import io.aida.plato.models.DownVote

/** A user's down votes of comments. */
class DownvoteRepositoryImpl(context: Context, level: Level, userId: String?) : DownvoteRepository {
    private val store = VoteStore(context, level, userId, "comments", "down")
    override fun find(commentId: String?) = store.find(commentId)?.let { DownVote(it) }
    /**
     * Comments are sent by their getKey value: true asks for a vote, false for its removal.
     */
    override fun downvote(comment: Comment, callback: ResultCallback<String>) = store.send(comment.getKey(), true, callback)
    override fun save(vote: DownVote, stored: Boolean) = store.save(vote.json)
    override fun removeDownvote(comment: Comment, callback: ResultCallback<String>) = store.send(comment.getKey(), false, callback)
    override fun delete(vote: DownVote) = store.delete(vote.json)
}
