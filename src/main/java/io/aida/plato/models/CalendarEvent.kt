package io.aida.plato.models

/** An event as a row of the calendar list. */
class CalendarEvent(val event: Event)
