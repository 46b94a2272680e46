/*
 * Wraps a comment's JSON as a timeline entry holding its text, id, author, vote counts and time,
 * and answers the timeline and display interfaces from those fields. getType returns the name held
 * in the companion object. Comments order against each other only, newest first. Equality and
 * hashing go by id alone.
 */
package io.aida.plato.models

import io.aida.plato.app.R
import io.aida.plato.util.json.JsonParser
import java.util.Date
import org.json.JSONObject

class Comment(jsonObject: JSONObject): BaseModel(jsonObject.toString()), TimelineItem, Displayable {

    val text = JsonParser.getString(jsonObject, "text", "")
    /**
     * The id defaults to an empty string when absent, though its type allows null.
     */
    override val id: String? = JsonParser.getString(jsonObject, "id", "")
    val user = User(JsonParser.getObject(jsonObject, "user", JSONObject()))
    private val upVotes = JsonParser.getInt(jsonObject, "up_votes", 0)
    private val downVotes = JsonParser.getInt(jsonObject, "down_votes", 0)
    private val netVotes = JsonParser.getInt(jsonObject, "net_votes", 0)
    private val time = JsonParser.getDate(jsonObject, "time")

    companion object {
        private var typeName = "Comment"
        fun getTypeName(): String {
            return typeName
        }
    }

    override fun getAuthorName(): String {
        return user.fullName
    }

    override fun getImageUrl(): String? {
        return null
    }

    override fun getSubtitle(): String? {
        return null
    }

    override fun getIconRes(): Int? {
        return R.drawable.profile_default
    }

    override fun getBody(): String {
        return text
    }

    override fun getType(): String {
        return getTypeName()
    }

    override fun getKey(): String? {
        return id
    }

    override fun getTime(): Date {
        return time
    }

    /**
     * The display date is the comment's time.
     */
    override fun getDate(): Date {
        return getTime()
    }

    fun getNetVotes(): Int {
        return netVotes
    }

    /**
     * Later times sort first: if this comment is before the other, it returns 1. Comparing with
     * any other timeline type throws.
     */
    override fun compareTo(other: TimelineItem): Int {

        if (other !is Comment) {
            throw RuntimeException("Incompatible comparison")
        }

        return when {
            time == other.getTime() -> 0
            time.before(other.getTime()) -> 1
            else -> -1
        }

    }

    /**
     * The !! means hashing a comment with a null id throws. Like equals, it goes by the id alone.
     */
    override fun hashCode(): Int {
        var result = 17
        result = 31 * result + id!!.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // A comment with a null id equals only itself.
        if (id == null) return false
        if (other !is Comment) return false
        if (id != other.id) return false
        return true
    }

}
