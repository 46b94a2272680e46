package io.aida.plato.models

import org.json.JSONArray
import java.util.Calendar
import java.util.Date
import java.util.TreeMap

/** A user's slots, in start order, grouped by day. */
class DaySlots() : ArrayList<Appointment>() {

    constructor(json: JSONArray) : this() {
        (0 until json.length()).forEach { add(Appointment(json.getJSONObject(it))) }
        sort()
    }

    constructor(slots: List<Appointment>) : this() {
        addAll(slots)
    }

    fun getByDate(): TreeMap<Date, DaySlots> {
        val map = TreeMap<Date, DaySlots>()
        forEach { map.getOrPut(it.startDay) { DaySlots() }.add(it) }
        return map
    }

    fun getDates(): ArrayList<Date> = ArrayList(getByDate().keys)

    /** The slots of the month that date falls in. */
    fun getSlotsForDate(date: Date): DaySlots {
        val month = Calendar.getInstance().apply { time = date }
        return DaySlots(filter {
            val c = Calendar.getInstance().apply { time = it.startDate }
            c.get(Calendar.YEAR) == month.get(Calendar.YEAR) && c.get(Calendar.MONTH) == month.get(Calendar.MONTH)
        })
    }

    /** Whether any slot is still free. */
    fun hasSlots(): Boolean = any { !it.hasStatus() }
}
