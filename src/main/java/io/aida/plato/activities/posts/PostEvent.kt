package io.aida.plato.activities.posts

/** Posted on the event bus when an item changed: its JSON and its type. */
class PostEvent(val payload: String, val type: String)
