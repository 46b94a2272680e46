package io.aida.plato.data

import io.aida.plato.models.Likable
import io.aida.plato.models.Like

/** Likes of items: asked of the server, and kept on the device once it agrees. */
interface LikeRepository {
    fun find(itemId: String?): Like?
    fun like(likable: Likable, callback: ResultCallback<String>)
    fun unlike(likable: Likable, callback: ResultCallback<String>)
    fun store(like: Like, stored: Boolean)
    fun remove(like: Like)
}
