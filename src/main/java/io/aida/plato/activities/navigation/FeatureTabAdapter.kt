/*
 * Backs the tab bar of features. Each row shows a feature's title, an icon that depends on whether
 * the row is selected, and a badge dot when FeatureVisibility reports a visible badge. Selection
 * is one shared index: a tap sets it, rebinds every row and posts a TabSelectedEvent on the
 * default EventBus. select lets outside code move the index without posting. Rows are themed once,
 * when their holder is built, not on each bind.
 */
package io.aida.plato.activities.navigation

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.greenrobot.event.EventBus
import io.aida.plato.Level
import io.aida.plato.activities.themables.BaseViewHolder
import io.aida.plato.ui.theme.ViewStyler
import io.aida.plato.components.fragments.FragmentFactory
import io.aida.plato.data.FeatureVisibility
import io.aida.plato.models.Feature
import io.aida.plato.models.TabItemList
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.util.Fonts

class FeatureTabAdapter(private val context: Context, private val features: TabItemList, private val level: Level) : RecyclerView.Adapter<FeatureTabAdapter.TabViewHolder>() {

    private val theme: ViewStyler
    private val inflater: LayoutInflater
    private var selectedPosition: Int = 0

    init {
        this.inflater = LayoutInflater.from(context)
        theme = ViewStyler(context, level)
    }

    inner class TabViewHolder constructor(view: View) : BaseViewHolder(view) {

        val title: TextView = view.findViewById(com.facebook.R.id.text)

        val icon: ImageView = view.findViewById(com.facebook.R.id.icon)

        val badge: View = view.findViewById(R.id.badge)

        /**
         * Set on each bind, because the click listener is attached once per holder and holders are
         * reused for other positions.
         */
        var itemPosition: Int = 0

        init {
            view.setOnClickListener {
                this@FeatureTabAdapter.selectedPosition = itemPosition
                // Rebinding all rows swaps the icons: tapping row 2 while row 0 is selected gives
                // row 0 its plain icon and row 2 its selected one.
                notifyDataSetChanged()
                EventBus.getDefault().post(TabSelectedEvent(itemPosition))
            }

            applyTheme()
        }

        fun applyTheme() {
            itemView.setBackgroundColor(theme.backgroundColor())
            // The badge view must have a GradientDrawable background, or this cast throws.
            val drawable = badge.background as GradientDrawable
            drawable.setColor(theme.accentColor())
            title.setTextColor(theme.accentColor())
            title.typeface = Fonts.primary(context)
        }

    }

    /** Marks the tab of the page now shown (after a swipe as after a tap). */
    fun select(position: Int) {
        selectedPosition = position
        // Unlike a tap, this posts no TabSelectedEvent.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return features.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        val row: View = inflater.inflate(R.layout.nav_item_top_tab, parent, false)
        return TabViewHolder(row)
    }

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {

        // Each list item is cast to Feature; another item type would throw here.
        val feature = features.get(position) as Feature

        holder.itemPosition = position

        // title
        holder.title.text = feature.title()

        // icon
        val selected = position == selectedPosition
        val icon = FragmentFactory.Companion.featureIcon(context, theme, feature, selected)
        holder.icon.setImageBitmap(icon)

        // badge
        val visibility = FeatureVisibility(context, feature.id!!, level)
        val count = visibility.badge()
        if (count.isVisible()) {
            holder.badge.visibility = View.VISIBLE
        } else {
            holder.badge.visibility = View.GONE
        }

    }


}
