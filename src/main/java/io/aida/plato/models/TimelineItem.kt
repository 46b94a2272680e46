package io.aida.plato.models

import java.util.Date

/** An item of the timeline feed. */
interface TimelineItem : Comparable<TimelineItem> {
    val id: String?
    fun getType(): String
    fun getKey(): String?
    fun getTime(): Date
    fun getDate(): Date
}

/** What a card shows of an item. */
interface Displayable {
    fun getAuthorName(): String
    fun getImageUrl(): String?
    fun getSubtitle(): String?
    fun getIconRes(): Int?
    fun getBody(): String
}
