package io.aida.plato.components.likes

import androidx.recyclerview.widget.RecyclerView

/** A list adapter over a fixed list of items. */
abstract class BaseAdapter<T, V : RecyclerView.ViewHolder>(protected val items: List<T>) : RecyclerView.Adapter<V>()
