/*
 * The Builder collects a FragmentManager, an optional listener and a start date, which defaults to
 * now. build makes a DateTimePicker, and show hands the listener and the date to a fresh
 * DateTimeDialog. The dialog stacks a DatePicker above a TimePicker, both seeded from the start
 * date, and on OK passes the chosen moment to the listener.
 */
package io.aida.plato.components.slideDateTimePicker

import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import java.util.Calendar
import java.util.Date

interface DateTimeListener {
    fun onDateTimeSet(date: Date)
}

/** A dialog to pick a day and a time, handed to its listener. */
class DateTimePicker private constructor(private val manager: FragmentManager, private val listener: DateTimeListener?, private val initial: Date) {

    fun show() {
        val dialog = DateTimeDialog()
        dialog.listener = listener
        dialog.initial = initial
        // The dialog is shown under the FragmentManager tag 'date_time_picker'.
        dialog.show(manager, "date_time_picker")
    }

    class Builder(private val manager: FragmentManager) {
        private var listener: DateTimeListener? = null
        /**
         * Defaults to the moment the Builder is created.
         */
        private var initial = Date()

        fun setListener(listener: DateTimeListener) = apply { this.listener = listener }
        fun setInitialDate(date: Date) = apply { initial = date }
        fun build() = DateTimePicker(manager, listener, initial)
    }

    class DateTimeDialog : DialogFragment() {
        var listener: DateTimeListener? = null
        var initial = Date()

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val calendar = Calendar.getInstance().apply { time = initial }
            val day = DatePicker(requireContext())
            // DatePicker and Calendar both count months from 0, so the month passes through
            // unchanged.
            day.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
            val time = TimePicker(requireContext())
            // HOUR_OF_DAY is the 24-hour value, 15 for 3 PM.
            time.hour = calendar.get(Calendar.HOUR_OF_DAY)
            time.minute = calendar.get(Calendar.MINUTE)
            val layout = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.VERTICAL
                addView(day)
                addView(time)
            }
            return AlertDialog.Builder(requireContext()).setView(layout).setPositiveButton(android.R.string.ok) { _, _ ->
                calendar.set(day.year, day.month, day.dayOfMonth, time.hour, time.minute, 0)
                // Only OK reports; cancelling or dismissing the dialog calls nothing.
                listener?.onDateTimeSet(calendar.time)
            }.create()
        }
    }
}
