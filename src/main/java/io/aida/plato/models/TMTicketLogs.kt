/*
 * Holds check-in logs from a JSON array, totals the guests, groups the logs by ticket and writes
 * back a JSON array of each log's json.
 */
package io.aida.plato.models

import org.json.JSONArray

class TMTicketLogs() : ArrayList<TmTicketLog>() {
    constructor(json: JSONArray) : this() {
        (0 until json.length()).forEach { add(TmTicketLog(json.getJSONObject(it))) }
    }

    val checkedAdults: Int get() = sumOf { it.adults }
    val checkedKids: Int get() = sumOf { it.kids }
    /**
     * Recomputed on each read: logs with 2 adults + 1 kid and with 1 adult give checkedInCount 4.
     */
    val checkedInCount: Int get() = checkedAdults + checkedKids

    fun groupByTicketId(): HashMap<String, TMTicketLogs> {
        val groups = HashMap<String, TMTicketLogs>()
        forEach { groups.getOrPut(it.ticketId) { TMTicketLogs() }.add(it) }
        return groups
    }

    override fun toString(): String = JSONArray().also { array -> forEach { array.put(it.json) } }.toString()
}
