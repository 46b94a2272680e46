package io.aida.plato.activities.forum

import io.aida.plato.activities.posts.CommentsModalActivity
import io.aida.plato.models.Post
import io.aida.plato.util.json.JsonParser

/** The comments of a forum post ("post", its JSON), titled with the post's title. */
class ForumCommentsModalActivity : CommentsModalActivity() {

    override fun getModalTitle(): String =
        Post(JsonParser.parse(getArgs()!!.getString("post"))).getTitle() ?: super.getModalTitle()
}
