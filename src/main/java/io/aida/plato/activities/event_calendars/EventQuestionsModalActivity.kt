/*
 * Opens the shared agenda questions modal, passing "event" as its argument.
 */
package io.aida.plato.activities.event_calendars

import io.aida.plato.activities.agenda.QuestionsModalActivity

class EventQuestionsModalActivity : QuestionsModalActivity("event")
