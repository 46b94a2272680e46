package io.aida.plato.activities.posts

/** An item (as JSON) changed: liked, edited or posted. */
class PostEvent(val json: String, val type: String)

/** An item (as JSON) was deleted, or hidden or shown. */
class PostDeletedEvent(val json: String, val type: String)
