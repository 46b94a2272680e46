/*
 * Reuses the event questions modal to list who is going to an event. The action button and the
 * question input are hidden. loadRows() adds one row for the "name" of each entry in the "items"
 * array returned for the event's rsvps.
 */
package io.aida.plato.activities.event_calendars

import android.os.Bundle
import android.view.View
import io.aida.plato.activities.agenda.QuestionsModalActivity
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R

/** Who is going to an event, as the server counts them. */
class EventRsvpsModalActivity : QuestionsModalActivity("event") {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideActionButton()
        findViewById<View>(R.id.question_edit).visibility = View.GONE
    }

    override fun loadRows() {
        call("GET", "api/calendar_events/$itemId/rsvps", null) { data ->
            val users = data.getJSONArray("items")
            (0 until users.length()).forEach { addRow(users.getJSONObject(it).optString("name")) }
        }
    }
}
