/*
 * Declares a timeline feed item and maps it onto the likes component's BaseModel: itemType and
 * createdAt forward to getType and getTime, and the other BaseModel values default to null.
 * Displayable lists what a card reads.
 */
package io.aida.plato.models

import io.aida.plato.components.likes.BaseModel
import java.util.Date

/** An item of the timeline feed. */
interface TimelineItem : Comparable<TimelineItem>, BaseModel {
    val id: String?
    fun getType(): String
    fun getKey(): String?
    fun getTime(): Date
    fun getDate(): Date

    /**
     * Implementations such as TimelineModel may override these defaults with values from their
     * JSON.
     */
    override fun itemType(): String = getType()
    override fun sourceName(): String? = null
    override fun description(): String? = null
    override fun videoPath(): String? = null
    override fun createdAt(): Date = getTime()
    override fun sourceImageRes(): Int? = null
}

/** What a card shows of an item. */
interface Displayable {
    fun getAuthorName(): String
    fun getImageUrl(): String?
    fun getSubtitle(): String?
    fun getIconRes(): Int?
    fun getBody(): String
}
