/*
 * Binds a list of users as speaker rows, each with the speaker's name and a role line built from
 * designation and company. All rows are styled through one shared ViewStyler.
 */
package io.aida.plato.activities.connects

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.Level
import io.aida.plato.models.User
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.ui.theme.ViewStyler

/** The speakers of a session or an event: name, and designation at company. */
class SpeakersAdapter(private val activity: FragmentActivity, private val speakers: List<User>, level: Level, private val sectionId: String? = null) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val styler = ViewStyler(activity, level)

    override fun getItemCount() = speakers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.speaker_item, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val speaker = speakers[position]
        val name = holder.itemView.findViewById<TextView>(R.id.speaker_name)
        val role = holder.itemView.findViewById<TextView>(R.id.speaker_role)
        name.text = speaker.fullName
        // Blank parts, including whitespace-only ones, are dropped before joining: designation
        // "Chair" with company " " shows just "Chair". ConnectsAdapter drops only empty strings.
        role.text = listOf(speaker.designation, speaker.company).filter { it.isNotBlank() }.joinToString(", ")
        styler.styleContainer(holder.itemView, listOf(name), listOf(role))
    }
}
