/*
 * Shows events as rows under sticky day headers. The full list is kept in all, and the filtered
 * view in rows. rows is rebuilt from all whenever the location and category filters change
 * (applyFilter) or an event is replaced (updateEvent). Every position that the row and header
 * callbacks receive indexes rows.
 */
package io.aida.plato.activities.event_calendars

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import io.aida.plato.Level
import io.aida.plato.activities.navigation.FeatureItemModalActivity
import io.aida.plato.models.Event
import io.aida.plato.models.EventFilter
import io.aida.plato.models.EventSettings
import io.aida.plato.models.EventsResponse
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.ui.theme.ViewStyler
import io.aida.plato.util.IntentBuilder
import java.text.SimpleDateFormat

/**
 * The rows of an event list, one per event that passes the filters, under sticky day headers;
 * a tap opens the event in the feature item modal.
 */
class EventCalendarAdapter(
    private val activity: FragmentActivity, events: EventsResponse, private val level: Level, private val featureId: String?,
    private var locations: EventFilter, private var categories: EventSettings, private val compact: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * A mutable copy of the response's events, so updateEvent can replace entries in place.
     */
    private var all: MutableList<Event> = events.events.toMutableList()
    /**
     * Must stay below all: property initializers run top to bottom, and filtered() reads all.
     */
    private var rows: List<Event> = filtered()
    private val styler = ViewStyler(activity, level)

    /**
     * An event passes only when both filters allow it. A missing location or category passes null,
     * so allows() decides whether such events show.
     */
    private fun filtered() = all.filter { locations.allows(it.location?.id) && categories.allows(it.category?.id) }

    fun applyFilter(locations: EventFilter, categories: EventSettings) {
        this.locations = locations
        this.categories = categories
        rows = filtered()
        notifyDataSetChanged()
    }

    /** A changed event replaces the one with its id. */
    fun updateEvent(event: Event) {
        // An id that is not in all is ignored: the rows stay as they are and no change is
        // signalled.
        val index = all.indexOfFirst { it.id == event.id }
        if (index >= 0) {
            all[index] = event
            rows = filtered()
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.event_calendar_item, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val event = rows[position]
        val title = holder.itemView.findViewById<TextView>(R.id.title)
        val time = holder.itemView.findViewById<TextView>(R.id.time)
        title.text = event.title
        // Shows the start time in 12-hour form, then " · " and the location title when there is
        // one, as in "9:05 AM · Hall A". SimpleDateFormat uses the default locale and time zone.
        time.text = SimpleDateFormat("h:mm a").format(event.startTime) + (event.location?.let { " · " + it.getTitle() } ?: "")
        styler.styleContainer(holder.itemView, listOf(title), listOf(time))
        holder.itemView.setOnClickListener {
            // The event is opened by feature id and event id in the shared feature item modal.
            val intent = Intent(activity, FeatureItemModalActivity::class.java)
            IntentBuilder(intent).withLevel(level).put("feature_id", featureId).put("item_id", event.id)
            activity.startActivity(intent)
        }
    }

    /**
     * The day key becomes a number once its dashes are dropped, so rows with equal keys share one
     * header id. A key "1-2-3" gives 123, and any other non-digit character makes toLong() throw
     * NumberFormatException.
     */
    override fun getHeaderId(position: Int): Long = Event.dayKey(rows[position].startTime).replace("-", "").toLong()

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.event_calendar_header, parent, false)) {}

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val day = holder.itemView.findViewById<TextView>(R.id.day)
        // The header text comes from the row at the given position, formatted as full weekday
        // name, short month and day of month.
        day.text = SimpleDateFormat("EEEE, MMM d").format(rows[position].startTime)
        styler.styleToolbar(holder.itemView, listOf(day), emptyList())
    }

}
