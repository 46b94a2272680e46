package io.aida.plato.survey

/** An answer given on a question page: typed text, or the id of a tapped option. */
class AnswerEvent(private val questionId: String, private val text: String?) {
    fun getQuestionId(): String = questionId
    fun getText(): String? = text
}

/** Whether the answer on the current page ends the survey. */
class QuestionEvent(val isEnd: Boolean)

/** Where the survey goes after a page: to its end, to a question, or (both unset) on. */
class AnswerState(val endOfSurvey: Boolean, val nextQuestionId: String?)
