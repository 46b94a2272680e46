package io.aida.plato.util.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

object RecyclerUtils {
    /** A vertical list. */
    @JvmStatic
    fun setup(list: RecyclerView) {
        if (list.layoutManager == null) list.layoutManager = LinearLayoutManager(list.context)
    }

    /** Redraws the rows that show, keeping the scroll position. */
    @JvmStatic
    fun updateAdapter(adapter: RecyclerView.Adapter<*>?, layoutManager: LinearLayoutManager) {
        if (adapter == null || adapter.itemCount == 0) return
        val first = maxOf(0, layoutManager.findFirstVisibleItemPosition())
        val last = maxOf(first, layoutManager.findLastVisibleItemPosition())
        adapter.notifyItemRangeChanged(first, last - first + 1)
    }
}
