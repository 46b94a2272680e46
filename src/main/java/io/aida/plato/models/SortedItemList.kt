/*
 * An ArrayList of sortable items, sorted by their natural order when built from a collection or a
 * JSON array. The no-argument constructor and later adds do not sort. copy and filterByTitle keep
 * the current order.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import java.util.Collections
import org.json.JSONArray

class SortedItemList: ArrayList<SortableItem> {

    constructor(collection: Collection<SortableItem>): super(collection) {
        Collections.sort(this)
    }

    constructor() : super()

    constructor(post: JSONArray) {

        (0 until post.length()).forEach {
            // A null array entry throws here.
            add(SortableItem(JsonParser.getObject(post, it)!!))
        }
        Collections.sort(this)
    }

    fun copy(): SortedItemList {
        return SortedItemList(this)
    }

    fun filterByTitle(s: String): SortedItemList {

        val csl = SortedItemList()

        for (i in 0 until size) {

            val sortableItem = get(i)
            // An item with a null title makes the filter throw; matching is a case-insensitive
            // substring test.
            val title = sortableItem.getTitle()!!

            if (title.toLowerCase().contains(s.toLowerCase())) {
                csl.add(sortableItem)
            }
        }

        return csl
    }
}
