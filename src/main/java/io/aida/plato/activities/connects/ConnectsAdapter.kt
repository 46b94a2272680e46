/*
 * Lists users as cards, each with an avatar, a name and a designation line. A tap on a row passes
 * the user to the optional onUserClick callback. When no callback is given, the tap opens
 * UserModalActivity with the level and the user's text as the "user" extra.
 */
package io.aida.plato.activities.connects

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import io.aida.plato.Level
import io.aida.plato.models.User
import io.aida.plato.models.UserList
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.ui.theme.ViewStyler
import io.aida.plato.util.IntentBuilder

/** The users of a connect section; a tap opens the user (or hands them to the listener when given). */
class ConnectsAdapter(private val activity: FragmentActivity, private val users: UserList, private val level: Level,
                      private val onUserClick: ((User) -> Unit)?) : RecyclerView.Adapter<ConnectsAdapter.Holder>() {

    /**
     * One styler, built from the activity and the level, is shared by all rows.
     */
    private val styler = ViewStyler(activity, level)

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: CircleImageView = view.findViewById(R.id.avatar)
        val name: TextView = view.findViewById(R.id.name)
        val designation: TextView = view.findViewById(R.id.designation)
    }

    override fun getItemCount() = users.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(activity).inflate(R.layout.connect_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val user = users[position]
        holder.name.text = user.fullName
        // Only non-empty parts are joined: designation "Lead" with an empty company shows "Lead",
        // and with company "Labs" it shows "Lead, Labs".
        holder.designation.text = listOf(user.designation, user.company).filter { it.isNotEmpty() }.joinToString(", ")
        styler.styleCard(holder.itemView, listOf(holder.designation), listOf(holder.name))
        val url = user.imageUrl()
        // A null or blank URL puts the bundled default picture in place; otherwise Picasso loads
        // the image into the circle view.
        if (url.isNullOrBlank()) holder.avatar.setImageResource(R.drawable.profile_default) else Picasso.get().load(url).into(holder.avatar)
        holder.itemView.setOnClickListener {
            if (onUserClick != null) {
                onUserClick.invoke(user)
            } else {
                val intent = Intent(activity, UserModalActivity::class.java)
                // UserModalActivity parses this "user" string back into a User with JsonParser.
                activity.startActivity(IntentBuilder(intent).withLevel(level).put("user", user.toString()).build())
            }
        }
    }
}
