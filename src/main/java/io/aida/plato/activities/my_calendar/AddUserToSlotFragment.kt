/*
 * Lists the users loaded by UserService and invites the chosen one into the slot passed as JSON in
 * the "slot" argument. It reuses the calendar list layout with its new-slot button hidden, and
 * builds its rows with MyCalendarFragment.row. A tap first asks for confirmation through
 * ConfirmDialog. Only a true result sends the invitation through InviteClient, and a successful
 * invitation closes the host activity.
 */
package io.aida.plato.activities.my_calendar

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import io.aida.plato.data.ApiCallback
import io.aida.plato.data.InviteClient
import io.aida.plato.data.ResultCallback
import io.aida.plato.data.UserService
import io.aida.plato.models.Appointment
import io.aida.plato.models.Reservation
import io.aida.plato.models.User
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.ConfirmDialog
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonParser

/** Picks a user to invite into one of the signed-in user's slots. */
class AddUserToSlotFragment : BaseFragment2() {

    /**
     * Parsed in bindViews from the "slot" argument. invite reads it when a row is tapped.
     */
    private lateinit var slot: Appointment

    override fun getLayoutId(): Int = R.layout.calendar_list

    override fun bindViews() {
        // Throws if the fragment has no arguments.
        slot = Appointment(JsonParser.parse(arguments!!.getString("slot")))
        view!!.findViewById<Button>(R.id.new_slot).visibility = View.GONE
    }

    override fun applyTheme() {
        viewStyler.styleView(view!!)
    }

    override fun loadContent() {
        UserService(requireActivity(), level).loadUsers(object : ResultCallback<List<User>> {
            override fun onSuccess(data: List<User>) {
                // Rows are added only while isActive() holds, because the reply can arrive after
                // the fragment has gone.
                if (!isActive()) return
                val items = view!!.findViewById<LinearLayout>(R.id.items)
                // Rows are appended without clearing the list first, so each call of loadContent
                // adds the whole list again.
                data.forEach { user -> items.addView(MyCalendarFragment.row(this@AddUserToSlotFragment, user.fullName, View.OnClickListener { invite(user) })) }
            }

            // A failed load is ignored and the list keeps what it already showed.
            override fun onError(messages: List<String>?) {}
        })
    }

    private fun invite(user: User) {
        ConfirmDialog.show(activity, level, labelProvider.getLabel("appointment.labels.invite"),
            labelProvider.getLabel("appointment.message.confirm_invite") + " " + user.fullName + "?", object : ResultCallback<Boolean> {
                override fun onSuccess(data: Boolean) {
                    // Only a true result goes on to send the invitation.
                    if (!data) return
                    // The slot and the chosen user's id are sent; the third argument is passed as
                    // null.
                    InviteClient(requireActivity(), level).invite(slot, user.id, null, object : ApiCallback<Reservation>() {
                        override fun onSuccess(statusCode: Int, data: Reservation) {
                            ToastUtils.showSuccess(activity, labelProvider.getLabel("appointment.message.invite_success"))
                            // activity is null once the fragment is detached, and then finish is
                            // skipped.
                            activity?.finish()
                        }

                        override fun onError(statusCode: Int) {
                            ToastUtils.showError(activity, labelProvider.getLabel("appointment.message.error"))
                        }
                    })
                }

                override fun onError(messages: List<String>?) {}
            })
    }
}
