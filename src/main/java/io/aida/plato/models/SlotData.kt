package io.aida.plato.models

import org.json.JSONArray

/** Meeting requests (slot requests); its text form is their JSON array. */
class SlotData() : ArrayList<Reservation>() {

    constructor(json: JSONArray) : this() {
        (0 until json.length()).forEach { add(Reservation(json.getJSONObject(it))) }
    }

    fun getRequestFor(slotId: String): Reservation? = lastOrNull { it.slotId == slotId }

    override fun toString(): String = JSONArray().also { array -> forEach { array.put(it.json) } }.toString()
}
