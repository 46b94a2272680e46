package io.aida.plato.activities.posts

/** Something of the given model type changed; the payload is its JSON. */
class PostEvent(val payload: String, val type: String) {
    fun type(): String = type
    fun payload(): String = payload
}
