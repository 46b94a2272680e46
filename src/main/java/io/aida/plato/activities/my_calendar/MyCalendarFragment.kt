/*
 * Shows the signed-in user's own slots followed by their meetings, loaded again on every resume.
 * refreshContent loads the slots through UserService and then the meetings through
 * SlotRequestsService. Only when both have arrived does show rebuild the list under two header
 * rows. Tapping a slot opens MySlotModalActivity, and tapping a meeting opens
 * ConfirmMeetingModalActivity. The companion's row and meetingRow also draw the list lines for the
 * other calendar fragments.
 */
package io.aida.plato.activities.my_calendar

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import io.aida.plato.data.ResultCallback
import io.aida.plato.data.SlotRequestsService
import io.aida.plato.data.UserService
import io.aida.plato.models.DaySlots
import io.aida.plato.models.Reservation
import io.aida.plato.models.SlotData
import io.aida.plato.models.User
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.DateFormatter
import io.aida.plato.util.IntentBuilder
import java.util.Date

/** The signed-in user's calendar: their slots (open one to view, delete or invite) and meetings. */
class MyCalendarFragment : BaseFragment2() {

    override fun getLayoutId(): Int = R.layout.calendar_list

    /**
     * Looked up on each call, so it always refers to the current view; it throws when there is no
     * view.
     */
    private fun items() = view!!.findViewById<LinearLayout>(R.id.items)

    override fun applyTheme() {
        viewStyler.styleView(view!!)
        val newSlot = view!!.findViewById<Button>(R.id.new_slot)
        viewStyler.styleButtons(listOf(newSlot))
        newSlot.text = labelProvider.getLabel("new_slot.action")
    }

    override fun setupListeners() {
        view!!.findViewById<Button>(R.id.new_slot).setOnClickListener {
            // Without a signed-in user the tap does nothing.
            val me = UserService(requireActivity(), level).getCurrentUser() ?: return@setOnClickListener
            val intent = Intent(activity, NewSlotModalActivity::class.java)
            // "for_me" marks the slot as the user's own, and "min_date" carries today's date as
            // formatted by DateFormatter.
            IntentBuilder(intent).withLevel(level).put("user", me.toString()).put("for_me", true)
                .put("min_date", DateFormatter.format(Date())).build()
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on resume brings the list up to date after the user returns from a slot or
        // meeting modal.
        refreshContent()
    }

    override fun refreshContent() {
        val me = UserService(requireActivity(), level).getCurrentUser()
        // Without a signed-in user the list is replaced by a single prompt row that cannot be
        // clicked.
        if (me == null) {
            items().removeAllViews()
            items().addView(row(labelProvider.getLabel("global.message.sign_in_required"), null))
            return
        }
        UserService(requireActivity(), level).loadSlots(me, object : ResultCallback<DaySlots> {
            override fun onSuccess(data: DaySlots) {
                // Meetings are fetched only after the slots arrive, so show gets both together. If
                // either request fails, the list stays as it was.
                SlotRequestsService(requireActivity(), level).fetchMeetings(me.id, object : ResultCallback<SlotData> {
                    override fun onSuccess(meetings: SlotData) {
                        // The active check comes only here, at the end of the chain, just before
                        // the view is touched.
                        if (isActive()) show(me, data, meetings)
                    }

                    override fun onError(messages: List<String>?) {}
                })
            }

            override fun onError(messages: List<String>?) {}
        })
    }

    private fun show(me: User, slots: DaySlots, meetings: SlotData) {
        // The list is rebuilt from nothing each time, so repeated refreshes never duplicate rows.
        items().removeAllViews()
        // Header rows get a null click, which leaves them unclickable and draws them in the
        // primary color.
        items().addView(row(labelProvider.getLabel("my_calendar.labels.slots"), null))
        slots.forEach { slot ->
            items().addView(row(slot.dateLabel, View.OnClickListener {
                val intent = Intent(activity, MySlotModalActivity::class.java)
                IntentBuilder(intent).withLevel(level).put("user", me.toString()).put("slot", slot.toString()).build()
                startActivity(intent)
            }))
        }
        items().addView(row(labelProvider.getLabel("my_calendar.labels.meetings"), null))
        // Each meeting is passed whole; meetingRow works out which side is the other person.
        meetings.forEach { items().addView(meetingRow(requireActivity(), me, it, this)) }
    }

    private fun row(text: String, click: View.OnClickListener?) = row(this, text, click)

    companion object {
        /** A line of a list; clickable when given a click. */
        fun row(fragment: BaseFragment2, text: String, click: View.OnClickListener?): TextView {
            val row = TextView(fragment.requireActivity())
            row.text = text
            // These padding values are raw pixels and are not scaled for screen density.
            row.setPadding(16, 24, 16, 24)
            // The color tells the kind of row: headers, which have no click, use the primary
            // color, and clickable rows use the text color.
            row.setTextColor(if (click == null) fragment.viewStyler.primaryColor() else fragment.viewStyler.textColor())
            if (click != null) row.setOnClickListener(click)
            return row
        }

        /** A meeting: the other person, its time and status; opens the meeting. */
        fun meetingRow(activity: android.app.Activity, me: User, request: Reservation, fragment: BaseFragment2): TextView {
            // If the signed-in user requested the meeting, the other person is its user; otherwise
            // it is the requestor. For example, a requestor id equal to me.id gives request.user.
            val other = if (request.requestor?.id == me.id) request.user else request.requestor
            // Status 0 shows as requested and 1 as accepted. Every other value shows as cancelled.
            val status = when (request.status) {
                0 -> "my_meetings.labels.requested"
                1 -> "my_meetings.labels.accepted"
                else -> "my_meetings.labels.cancelled"
            }
            // When there is no other person, the name part is empty and the text starts with the
            // separator.
            val text = (other?.fullName ?: "") + " · " + request.dateLabel + " · " + fragment.labelProvider.getLabel(status)
            return row(fragment, text, View.OnClickListener {
                val intent = Intent(activity, ConfirmMeetingModalActivity::class.java)
                // other can be null, in which case "user" is put with a null value.
                IntentBuilder(intent).withLevel(fragment.level).put("user", other?.toString())
                    .put("slot_request", request.toString()).build()
                activity.startActivity(intent)
            })
        }
    }
}
