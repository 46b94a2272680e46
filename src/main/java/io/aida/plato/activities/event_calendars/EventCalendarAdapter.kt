package io.aida.plato.activities.event_calendars

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import io.aida.plato.Level
import io.aida.plato.models.Event
import io.aida.plato.models.EventFilter
import io.aida.plato.models.EventSettings
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.util.DateFormatter
import io.aida.plato.util.json.JsonParser

/** Events by day: a row per event, a sticky header per day. */
class EventCalendarAdapter(private val activity: FragmentActivity, private val events: List<Event>, level: Level,
                           featureId: String?, filter: EventFilter, settings: EventSettings, showHeaders: Boolean) :
    RecyclerView.Adapter<EventCalendarAdapter.Holder>(), StickyHeaderAdapter<EventCalendarAdapter.Holder> {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private fun start(position: Int) = JsonParser.getDate(events[position].json, "start")

    override fun getItemCount() = events.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(activity).inflate(R.layout.tag_item, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = DateFormatter.formatTime(start(position)) + "  " + JsonParser.getString(events[position].json, "title", "")
    }

    override fun getHeaderId(position: Int): Long = start(position).time / (24 * 3600 * 1000L)

    override fun onCreateHeaderViewHolder(parent: ViewGroup) =
        Holder(LayoutInflater.from(activity).inflate(R.layout.tag_item, parent, false) as TextView)

    override fun onBindHeaderViewHolder(holder: Holder, position: Int) {
        holder.text.text = DateFormatter.formatDate(start(position))
    }
}
