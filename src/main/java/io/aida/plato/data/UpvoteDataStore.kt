/*
 * Up votes of timeline items for the level's signed-in user, all through one VoteStore: createVote
 * and removeVote only call the server, while findVote, saveVote and deleteVote touch only the
 * device's copy, keyed by the vote's item_id.
 */
package io.aida.plato.data

import android.content.Context
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.models.Post
import io.aida.plato.models.UpVote

/** The signed-in user's up votes of a forum's posts. */
class UpvoteDataStore(context: Context, level: Level, featureId: String?) {
    private val store = VoteStore(context, level, CurrentUser.getUserId(context, level), "timeline_items", "up")
    fun findVote(postId: String?) = store.find(postId)?.let { UpVote(it) }
    fun createVote(post: Post, callback: ResultCallback<String>) = store.send(post.getIdentity(), true, callback)
    fun saveVote(vote: UpVote, stored: Boolean) = store.save(vote.json)
    fun removeVote(post: Post, callback: ResultCallback<String>) = store.send(post.getIdentity(), false, callback)
    fun deleteVote(vote: UpVote) = store.delete(vote.json)
}
