/*
 * Questions modal for an agenda session, read from the "session" extra.
 */
package io.aida.plato.activities.agenda

class SessionQuestionsModalActivity : QuestionsModalActivity("session")
