/*
 * Shows a list of tags as chips in a RecyclerView, filling the selected ones with the accent
 * color. The adapter keeps its own copy of the selection. Unless readOnly is set, a tap builds a
 * new list with that tag toggled, stores it, passes it to AddContactFragment.setSelectedTags and
 * redraws only that row.
 */
package io.aida.plato.activities.my_contacts

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.Level
import io.aida.plato.models.TagList
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.ui.theme.ViewStyler

/**
 * Tags as chips, the selected ones filled. Unless read-only, a tap toggles a tag and hands the new
 * selection to the fragment.
 */
class ContactTagsAdapter(private val activity: FragmentActivity, private val items: TagList, selected: TagList,
                         level: Level, private val listener: AddContactFragment, private val readOnly: Boolean) :
    RecyclerView.Adapter<ContactTagsAdapter.Holder>() {

    private val styler = ViewStyler(activity, level)
    /**
     * A copy, so toggling never changes the list the caller passed in.
     */
    private var selected = TagList().apply { addAll(selected) }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(activity).inflate(R.layout.tag_item, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val tag = items[position]
        // This value is captured at bind time and used by the click listener below. The row must
        // therefore be bound again after each toggle, which notifyItemChanged causes.
        val on = selected.contains(tag)
        holder.text.text = tag.name
        holder.text.setBackgroundColor(if (on) styler.accentColor() else Color.TRANSPARENT)
        holder.text.setTextColor(if (on) styler.accentTextColor() else styler.textColor())
        holder.text.setOnClickListener {
            if (readOnly) return@setOnClickListener
            // A new list is built on each tap, so the list already handed to the listener is not
            // changed afterwards.
            val next = TagList().apply { addAll(selected) }
            if (on) next.remove(tag) else next.add(tag)
            selected = next
            listener.setSelectedTags(next)
            // adapterPosition is used because the captured position can be out of date after later
            // changes to the list.
            notifyItemChanged(holder.adapterPosition)
        }
    }
}
