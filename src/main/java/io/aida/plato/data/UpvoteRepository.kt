/*
 * A contract for up votes on comments: server calls (upvote, removeUpvote) and the device's copy
 * (find, save, delete).
 */
package io.aida.plato.data

import io.aida.plato.models.Comment
import io.aida.plato.models.UpVote

interface UpvoteRepository {
    fun find(commentId: String?): UpVote?
    fun upvote(comment: Comment, callback: ResultCallback<String>)
    fun save(vote: UpVote, stored: Boolean)
    fun removeUpvote(comment: Comment, callback: ResultCallback<String>)
    fun delete(vote: UpVote)
}
