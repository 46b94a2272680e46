/*
 * Opens the shared agenda notes modal, passing "event" as its argument.
 */
package io.aida.plato.activities.event_calendars

import io.aida.plato.activities.agenda.NotesModalActivity

class EventNotesModalActivity : NotesModalActivity("event")
