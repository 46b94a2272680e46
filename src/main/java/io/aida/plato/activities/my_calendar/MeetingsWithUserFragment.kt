/*
 * Lists the signed-in user's meetings that involve one other user, passed as JSON in the "user"
 * argument, and offers a button to request a slot with them. refreshContent fetches all meetings
 * of the current user, keeps those where that user is on either side, and draws each with
 * MyCalendarFragment.meetingRow. The request button opens SelectSlotModalActivity with the same
 * user.
 */
package io.aida.plato.activities.my_calendar

import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import io.aida.plato.data.ResultCallback
import io.aida.plato.data.SlotRequestsService
import io.aida.plato.data.UserService
import io.aida.plato.models.SlotData
import io.aida.plato.models.User
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.json.JsonParser

/** The signed-in user's meetings with one contact, and a way to ask for another. */
class MeetingsWithUserFragment : BaseFragment2() {

    private lateinit var user: User

    override fun getLayoutId(): Int = R.layout.calendar_list

    override fun bindViews() {
        // Parsed once in bindViews. Both the meeting filter and the request button read it.
        user = User(JsonParser.parse(arguments!!.getString("user")))
    }

    override fun applyTheme() {
        viewStyler.styleView(view!!)
        val request = view!!.findViewById<Button>(R.id.new_slot)
        viewStyler.styleButtons(listOf(request))
        request.text = labelProvider.getLabel("appointment.labels.request_slot")
    }

    override fun setupListeners() {
        view!!.findViewById<Button>(R.id.new_slot).setOnClickListener {
            val intent = Intent(activity, SelectSlotModalActivity::class.java)
            IntentBuilder(intent).withLevel(level).put("user", user.toString()).build()
            startActivity(intent)
        }
    }

    override fun refreshContent() {
        // Without a signed-in user nothing is fetched, and the list keeps its earlier rows.
        val me = UserService(requireActivity(), level).getCurrentUser() ?: return
        SlotRequestsService(requireActivity(), level).fetchMeetings(me.id, object : ResultCallback<SlotData> {
            override fun onSuccess(data: SlotData) {
                if (!isActive()) return
                val items = view!!.findViewById<LinearLayout>(R.id.items)
                // Clearing first makes each refresh replace the rows instead of adding to them.
                items.removeAllViews()
                // Keeps a meeting when this user is either its invited user or its requestor, and
                // drops every other meeting.
                data.filter { it.user?.id == user.id || it.requestor?.id == user.id }
                    .forEach { items.addView(MyCalendarFragment.meetingRow(requireActivity(), me, it, this@MeetingsWithUserFragment)) }
            }

            override fun onError(messages: List<String>?) {}
        })
    }
}
