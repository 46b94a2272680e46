package io.aida.plato.activities.posts

/** Tells that an item changed: its JSON and its type. */
class PostEvent(private val json: String, private val type: String) {
    fun json(): String = json
    fun type(): String = type
}
