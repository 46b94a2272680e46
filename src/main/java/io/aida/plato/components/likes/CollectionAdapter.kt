/*
 * Backs a RecyclerView with three item lists: every loaded item, the subset that matches a text
 * filter and is shown as rows, and a pending list held back until the user taps a new-items
 * button. Callers push pages with addItems, fresh server lists with showNewItems, or whole
 * replacements with replaceItems and showPendingItems. Single edits go through updateItem,
 * removeItem and updateMatching, which touch all three lists but notify only for visible rows.
 * Full rebuilds end in refresh, which informs the listener, may request more items and scrolls to
 * the top. Subclasses supply the view holders.
 */
package io.aida.plato.components.likes

import android.content.Context
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.AppHelper
import io.aida.plato.Level
import io.aida.plato.ui.theme.LabelProvider
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.util.StringUtils
import io.aida.plato.util.matchers.Matcher

abstract class CollectionAdapter<T : Comparable<T>, V : RecyclerView.ViewHolder>
(private val context: Context, level: Level,
 collection: ItemList<T>?, private val listener: CollectionListener,
 layout: View) : RecyclerView.Adapter<V>() {
    /**
     * Every loaded item, unfiltered; setFilter rebuilds the visible rows from here.
     */
    val allItems: ItemList<T>
    /**
     * Rows on screen: allItems narrowed by the filter. Its size is the item count, and its indexes
     * are the adapter positions used in notifications.
     */
    val visibleItems: ItemList<T>
    /**
     * An empty string means no filter.
     */
    private var filter: String
    /**
     * Optional button found in the layout; when it is absent, new lists are shown at once.
     */
    private val newDataButton: Button?
    private val pendingItems: ItemList<T>
    private val recyclerView: RecyclerView

    override fun getItemCount(): Int {
        return visibleItems.size
    }

    /** The items the rows show: those matching the filter. */
    fun filtered(): ItemList<T> = visibleItems

    init {

        this.filter = ""

        // A null collection is rejected outright rather than treated as empty.
        if (collection == null) {
            throw RuntimeException("Don't set null collection")
        }

        listener.attach(this)

        val labels = LabelProvider(context, level)

        this.newDataButton = layout.findViewById(R.id.new_data)

        this.allItems = collection.copy()
        this.visibleItems = collection.copy()
        this.pendingItems = collection.copy()

        this.recyclerView = layout.findViewById<View>(R.id.list) as RecyclerView

        // Runs only after the listener is attached and recyclerView is set, because refresh calls
        // the listener and scrolls the list.
        this.showPendingItems()

        newDataButton?.text = labels.getLabel("global.labels.new_items")
        // Hidden until showNewItems parks a list in pendingItems; tapping it hides it again and
        // publishes that list.
        newDataButton?.visibility = View.GONE
        newDataButton?.setOnClickListener {
            newDataButton.visibility = View.GONE
            showPendingItems()
        }
    }

    /**
     * Rebuilds the visible rows from allItems, so both a narrower and a wider filter work;
     * retainAll with an empty list clears the list in place.
     */
    fun setFilter(filter: String) {
        this.filter = filter
        visibleItems.retainAll(emptyList())
        visibleItems.addAll(allItems.filter(filter))
        refresh()
    }

    /**
     * Appends a page. appendFiltered adds only the items after each list's current last element,
     * and only the visible list notifies rows. A list that is still empty gains nothing here.
     * Afterwards a short visible list may trigger another page.
     */
    fun addItems(items: ItemList<T>) {
        appendFiltered(allItems, items, false)
        val target = if (filter != "") items.filter(filter) else items
        appendFiltered(this.visibleItems, target, true)
        loadMoreIfNeeded()
    }

    /**
     * Handles a fresh list from the server in one of three ways: it fills the lists directly while
     * they are empty, ignores a list that repeats the start of allItems, or parks it in
     * pendingItems behind the new-items button.
     */
    fun showNewItems(items: ItemList<T>) {
        // fill the lists directly while they are still empty
        if (tryAppend(items)) {
            return
        }

        // if the server returns the same list the items are not new
        if (isPrefixOf(items)) {
            return
        }

        // if nothing happens delay showing till user clicks notification
        pendingItems.retainAll(emptyList())
        pendingItems.addAll(items)
        // A layout without the button has nothing to wait on, so the items show at once.
        if (newDataButton == null) return showPendingItems()
        newDataButton!!.visibility = View.VISIBLE
    }

    /**
     * Swaps in a whole collection at once, bypassing the pending list and the button, then
     * reapplies the filter and refreshes.
     */
    fun replaceItems(newCollection: ItemList<T>) {
        this.visibleItems.retainAll(emptyList())
        this.allItems.retainAll(emptyList())
        this.allItems.addAll(newCollection)
        val filtered = if (StringUtils.isNotEmpty(filter)) newCollection.filter(filter) else newCollection
        this.visibleItems.addAll(filtered)
        this.refresh()
    }

    /**
     * Publishes pendingItems as the full list and reapplies the current filter. pendingItems
     * itself is kept, so later updates and removals still find items in it.
     */
    fun showPendingItems() {
        this.visibleItems.retainAll(emptyList())
        this.allItems.retainAll(emptyList())
        this.allItems.addAll(pendingItems)
        val filtered = if (StringUtils.isNotEmpty(filter)) pendingItems.filter(filter) else pendingItems
        this.visibleItems.addAll(filtered)
        this.refresh()
    }

    /**
     * Each list is searched on its own, because an item can sit in some lists and not in others.
     * Only a hit in visibleItems notifies its row.
     */
    fun updateItem(item: T?) {
        if (item == null) {
            return
        }
        val allIndex = allItems.findIndex(item)
        if (allIndex != -1) {
            allItems[allIndex] = item
        }
        val pendingIndex = pendingItems.findIndex(item)
        if (pendingIndex != -1) {
            pendingItems[pendingIndex] = item
        }
        val visibleIndex = visibleItems.findIndex(item)
        if (visibleIndex != -1) {
            visibleItems[visibleIndex] = item
            notifyItemChanged(visibleIndex)
        }
    }

    /**
     * Removes the item from all three lists; the notified row is its index in visibleItems, taken
     * before the removal.
     */
    fun removeItem(item: T?) {
        if (item == null) {
            return
        }

        val allIndex = allItems.findIndex(item)
        if (allIndex != -1) {
            allItems.removeAt(allIndex)
        }

        val pendingIndex = pendingItems.findIndex(item)
        if (pendingIndex != -1) {
            pendingItems.removeAt(pendingIndex)
        }

        val visibleIndex = visibleItems.findIndex(item)
        if (visibleIndex != -1) {
            visibleItems.removeAt(visibleIndex)
            notifyItemRemoved(visibleIndex)
        }
    }

    /**
     * Works like updateItem, but the index comes from indexOfMatching with the given matcher, so
     * the entry is found by the matcher's rule rather than by findIndex.
     */
    fun updateMatching(targetItem: T?, matcher: Matcher<T>) {
        if (targetItem == null) {
            return
        }

        val allIndex = allItems.indexOfMatching(targetItem, matcher)
        if (allIndex != -1) {
            allItems[allIndex] = targetItem
        }

        val pendingIndex = pendingItems.indexOfMatching(targetItem, matcher)
        if (pendingIndex != -1) {
            pendingItems[pendingIndex] = targetItem
        }

        val visibleIndex = visibleItems.indexOfMatching(targetItem, matcher)
        if (visibleIndex != -1) {
            visibleItems[visibleIndex] = targetItem
            notifyItemChanged(visibleIndex)
        }
    }

    /**
     * Keeps requesting while the visible list holds no more than one page, provided the listener
     * allows it. For example, with a page size of 20, a filter that leaves 12 rows asks for more.
     */
    private fun loadMoreIfNeeded() {
        if (visibleItems.size <= AppHelper.AppSettings.pageSize && listener.canLoadMore()) {
            listener.loadMore()
        }
    }

    /**
     * Returns true when allItems was empty and has now been filled; the visible list then gets the
     * filtered items with row inserts. It also returns true for an empty items list, because
     * addAllIfEmpty treats that case as handled, so showNewItems ignores empty lists.
     */
    private fun tryAppend(items: ItemList<T>): Boolean {
        if (addAllIfEmpty(allItems, items, false)) {
            val filtered = if (filter != "") items.filter(filter) else items
            addAllIfEmpty(this.visibleItems, filtered, true)
            return true
        }
        return false
    }

    open fun onItemsMoved(startPos: Int, endPos: Int) {
    }

    /**
     * True when items matches allItems element by element from the start. For example, all [a, b,
     * c] with items [a, b] gives true; a longer list, or one that differs at any index, counts as
     * new.
     */
    private fun isPrefixOf(items: ItemList<T>): Boolean {
        if (items.size <= allItems.size) {
            for (i in 0 until items.size) {
                if (items[i] != allItems[i]) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Adds whatever items.itemsAfter returns for target's last element. With notify and a target
     * of size 3 gaining two items, row 2 is marked changed and two rows are inserted from position
     * 3.
     */
    private fun appendFiltered(
            target: ItemList<T>,
            items: ItemList<T>,
            notify: Boolean) {
        if (items.size > 0) {
            if (target.size > 0) {
                val pos = target.size - 1
                val last = target[pos]
                val subItems = items.itemsAfter(last)
                if (subItems.size > 0) {
                    target.addAll(subItems)
                    if (notify) {
                        if (pos != -1) notifyItemChanged(pos)
                        notifyItemRangeInserted(pos + 1, subItems.size)
                    }
                }
            }
        }
    }

    /**
     * Fills target only when it is empty. Returns false if target already has items, and true
     * otherwise, including when items is empty and nothing was added.
     */
    private fun addAllIfEmpty(target: ItemList<T>, items: ItemList<T>, notify: Boolean): Boolean {
        val itemsCount = items.size
        if (itemsCount > 0) {
            if (target.size > 0) {
                return false
            }
            target.addAll(items)
            if (notify) {
                notifyItemRangeInserted(0, itemsCount)
            }
        }
        return true
    }

    /**
     * Full rebuild: notifies every row, informs the listener, may load more, then scrolls back to
     * the first row.
     */
    private fun refresh() {
        notifyDataSetChanged()
        listener.onDataChanged()
        loadMoreIfNeeded()
        recyclerView.scrollToPosition(0)
    }
}
