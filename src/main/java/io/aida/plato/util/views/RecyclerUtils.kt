package io.aida.plato.util.views

import androidx.recyclerview.widget.RecyclerView

object RecyclerUtils {
    /** Clears a list for a fresh bind: its item decorations and its recycled views. */
    @JvmStatic
    fun reset(list: RecyclerView) {
        while (list.itemDecorationCount > 0) list.removeItemDecorationAt(0)
        list.recycledViewPool.clear()
    }
}
