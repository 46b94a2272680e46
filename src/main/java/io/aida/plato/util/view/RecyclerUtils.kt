package io.aida.plato.util.view

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

object RecyclerUtils {
    /** A vertical list with a line between its rows. */
    @JvmStatic
    fun setup(list: RecyclerView) {
        if (list.layoutManager == null) list.layoutManager = LinearLayoutManager(list.context)
        if (list.itemDecorationCount == 0) list.addItemDecoration(DividerItemDecoration(list.context, DividerItemDecoration.VERTICAL))
    }

    /** Redraws the rows that show, keeping the scroll position. */
    @JvmStatic
    fun updateAdapter(adapter: RecyclerView.Adapter<*>?, layoutManager: LinearLayoutManager) {
        if (adapter == null || adapter.itemCount == 0) return
        val first = maxOf(0, layoutManager.findFirstVisibleItemPosition())
        val last = maxOf(first, layoutManager.findLastVisibleItemPosition())
        adapter.notifyItemRangeChanged(first, last - first + 1)
    }

    /** Clears a list for a fresh bind: its item decorations and its recycled views. */
    @JvmStatic
    fun reset(list: RecyclerView) {
        while (list.itemDecorationCount > 0) list.removeItemDecorationAt(0)
        list.recycledViewPool.clear()
    }
}
