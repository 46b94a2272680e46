/*
 * Binds a fixed list of strings to list_row views, whose root must be a TextView or
 * onCreateViewHolder throws. Each bound row gets a click listener that reports the holder's
 * current position, which the caller maps back into its own list kept in the same order.
 */
package io.aida.plato.components

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R

/** A list of titles; a tap hands on the tapped position. */
class TitleAdapter(private val titles: List<String>, private val onClick: (Int) -> Unit) : RecyclerView.Adapter<TitleAdapter.Holder>() {

    class Holder(val title: TextView) : RecyclerView.ViewHolder(title)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.list_row, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.title.text = titles[position]
        /**
         * adapterPosition is read at click time instead of capturing position, so the value is
         * still right after the row moves. It is NO_POSITION (-1) while a change is pending.
         */
        holder.title.setOnClickListener { onClick(holder.adapterPosition) }
    }

    override fun getItemCount() = titles.size
}
