package io.aida.plato.activities.my_calendar

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import de.greenrobot.event.EventBus
import io.aida.plato.CurrentUser
import io.aida.plato.components.events.RefreshEvent
import io.aida.plato.data.ApiCallback
import io.aida.plato.data.SlotRequestsService
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.DateUtil
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonParser
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * A day (from "min_date" on) and times. With a "requestor" a new slot of the signed-in user is
 * offered to that user as an approved meeting, and the host ends with RESULT_OK. Else, for a "user"
 * other than the signed-in one (and not "for_me"), that user is asked for a meeting at this time;
 * otherwise it is a new slot of the signed-in user.
 */
class NewSlotFragment : BaseFragment2() {

    override fun getLayoutId(): Int = R.layout.new_slot

    private fun field(id: Int) = view!!.findViewById<EditText>(id)

    override fun bindViews() {
        field(R.id.slot_date).setText(arguments?.getString("min_date"))
        view!!.findViewById<Button>(R.id.save).text = labelProvider.getLabel(
            if (arguments?.getString("requestor") != null) "appointment.labels.offer_new_slot"
            else if (contact() != null) "appointment.labels.request" else "new_slot.labels.save")
    }

    /** The id of the user to ask for the time, or null when the slot is the signed-in user's own. */
    private fun contact(): String? = arguments?.getString("user")?.takeUnless { arguments!!.getBoolean("for_me") }
        ?.let { JsonParser.parse(it).optString("id") }?.takeUnless { it == CurrentUser.getUserId(requireActivity(), level) }

    override fun applyTheme() {
        viewStyler.styleView(view!!)
        viewStyler.styleButtons(listOf(view!!.findViewById(R.id.save)))
    }

    /** Epoch seconds of the day and a time, or null when either does not parse. */
    private fun seconds(time: Int): Long? = try {
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).apply { isLenient = false }
            .parse(field(R.id.slot_date).text.toString().trim() + " " + field(time).text.toString().trim())!!.time / 1000
    } catch (e: java.text.ParseException) {
        null
    }

    override fun setupListeners() {
        view!!.findViewById<Button>(R.id.save).setOnClickListener { save() }
    }

    private fun save() {
        val start = seconds(R.id.start_time)
        val end = seconds(R.id.end_time)
        val minDate = arguments?.getString("min_date")
        if (start == null || end == null || end <= start || start <= DateUtil.secondsSinceEpoch() ||
            (minDate != null && field(R.id.slot_date).text.toString().trim() < minDate)) {
            ToastUtils.showError(activity, labelProvider.getLabel("new_slot.message.invalid"))
            return
        }
        val service = SlotRequestsService(requireActivity(), level)
        val requestor = arguments?.getString("requestor")?.let { JsonParser.parse(it).optString("id") }
        val contact = contact()
        val done = object : ApiCallback<Any>() {
            override fun onSuccess(statusCode: Int, data: Any) {
                EventBus.getDefault().post(RefreshEvent())
                ToastUtils.showSuccess(activity, labelProvider.getLabel(
                    if (requestor == null && contact != null) "appointment.message.success" else "new_slot.message.success"))
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }

            override fun onError(statusCode: Int) {
                ToastUtils.showError(activity, labelProvider.getLabel(
                    if (statusCode == 400) "new_slot.message.invalid" else "appointment.message.error"))
            }
        }
        if (requestor != null) service.offer(start, end, requestor, forward(done))
        else if (contact != null) service.ask(contact, start, end, forward(done))
        else service.createSlot(start, end, forward(done))
    }

    private fun <T> forward(to: ApiCallback<Any>) = object : ApiCallback<T>() {
        override fun onSuccess(statusCode: Int, data: T) = to.onSuccess(statusCode, data as Any)
        override fun onError(statusCode: Int) = to.onError(statusCode)
    }
}
