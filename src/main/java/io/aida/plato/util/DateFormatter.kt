package io.aida.plato.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatter {

    private fun format(pattern: String) = SimpleDateFormat(pattern, Locale.getDefault())

    @JvmStatic
    fun formatDate(date: Date?): String = if (date == null) "" else format("dd MMM yyyy").format(date)

    @JvmStatic
    fun formatTime(date: Date?): String = if (date == null) "" else format("hh:mm a").format(date)

    @JvmStatic
    fun formatDateTime(date: Date?): String = if (date == null) "" else format("dd MMM yyyy, hh:mm a").format(date)

    /** Parses a "yyyy-MM-dd" day; null when absent or malformed. */
    @JvmStatic
    fun parse(day: String?): Date? = try {
        if (day == null) null else format("yyyy-MM-dd").parse(day)
    } catch (e: java.text.ParseException) {
        null
    }
}
