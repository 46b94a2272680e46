/*
 * Shows the sessions of one agenda feature in a list ordered by start time. loadContent asks
 * SessionsService for the sessions, stores them sorted in the sessions field and tells the adapter
 * to redraw. The adapter reads that same field for its count and rows, and a tap on a row opens
 * the session in FeatureItemModalActivity with the feature and item ids. refreshContent repeats
 * the whole load.
 */
package io.aida.plato.activities.agenda

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.activities.navigation.FeatureItemModalActivity
import io.aida.plato.data.Callback
import io.aida.plato.data.SessionsService
import io.aida.plato.models.Session
import io.aida.plato.models.SessionList
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.IntentBuilder
import java.text.SimpleDateFormat

/** The agenda feature: its sessions by start time; a tap opens the session. */
class AgendaFragment : BaseFragment2() {
    /**
     * Read on first use; throws if the fragment was created without a "feature_id" argument.
     */
    private val featureId by lazy { requireArguments().getString("feature_id")!! }
    private var sessions: List<Session> = emptyList()
    private lateinit var list: RecyclerView

    override fun getLayoutId() = R.layout.agenda

    override fun bindViews() {
        list = requireView().findViewById(R.id.list)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = wrapAdapter(SessionsAdapter())
    }

    override fun applyTheme() {
        viewStyler.styleContainer(list, emptyList(), emptyList())
    }

    override fun loadContent() {
        SessionsService(requireActivity(), featureId, level).load(object : Callback<SessionList>(this) {
            override fun onResult(online: Boolean, data: SessionList) {
                // Replaces the whole list on every result, online or not; sortedBy is stable, so
                // sessions with the same start keep the server's order.
                sessions = data.sortedBy { it.getStartTime() }
                list.adapter!!.notifyDataSetChanged()
            }
        })
    }

    override fun refreshContent() = loadContent()

    private fun open(session: Session) {
        val intent = Intent(activity, FeatureItemModalActivity::class.java)
        IntentBuilder(intent).withLevel(level).put("feature_id", featureId).put("item_id", session.getId())
        startActivity(intent)
    }

    private inner class SessionsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = sessions.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.agenda_item, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val session = sessions[position]
            // Pattern gives weekday, day of month, short month name and 12-hour clock time with
            // AM/PM; a new formatter is built for each bound row, in the device's default locale.
            val format = SimpleDateFormat("EEE d MMM, h:mm a")
            holder.itemView.findViewById<TextView>(R.id.title).text = session.getTitle()
            holder.itemView.findViewById<TextView>(R.id.time).text = format.format(session.getStartTime())
            viewStyler.styleContainer(holder.itemView, listOf(holder.itemView.findViewById(R.id.title)), listOf(holder.itemView.findViewById(R.id.time)))
            holder.itemView.setOnClickListener { open(session) }
        }
    }
}
