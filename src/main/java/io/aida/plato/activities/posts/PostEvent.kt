package io.aida.plato.activities.posts

/** A changed item (its JSON) and its type, posted on the event bus. */
class PostEvent(private val json: String, private val type: String) {
    fun type(): String = type
    fun json(): String = json
}
