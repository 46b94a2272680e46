/*
 * Contract for a user's comment down votes: lookup by id, sending a vote or its removal, and
 * keeping or dropping one.
 */
package io.aida.plato.data

import io.aida.plato.models.Comment
import io.aida.plato.models.DownVote

interface DownvoteRepository {
    fun find(commentId: String?): DownVote?
    fun downvote(comment: Comment, callback: ResultCallback<String>)
    fun save(vote: DownVote, stored: Boolean)
    fun removeDownvote(comment: Comment, callback: ResultCallback<String>)
    fun delete(vote: DownVote)
}
