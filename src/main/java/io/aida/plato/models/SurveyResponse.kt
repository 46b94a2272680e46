package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

/** A user's answers to one survey: {survey_id, survey_answers: {questionId: answer}, is_complete}. */
class SurveyResponse(json: JSONObject) : BaseModel(json.toString()) {
    val surveyId: String = JsonParser.getString(json, "survey_id", "")
    val answers: JSONObject = JsonParser.getObject(json, "survey_answers", JSONObject())
    val isComplete: Boolean? = if (json.has("is_complete")) json.optBoolean("is_complete") else null
    val isStarted: Boolean? = if (json.has("is_started")) json.optBoolean("is_started") else null

    fun getAnswer(questionId: String): SurveyAnswer = SurveyAnswer(answers.optJSONObject(questionId) ?: JSONObject())

    /** The JSON with the current answers (which the screens change in place). */
    override fun toString(): String = JSONObject(json.toString()).put("survey_answers", answers).toString()

    companion object {
        @JvmStatic
        fun create(surveyId: String): SurveyResponse =
            SurveyResponse(JSONObject().put("survey_id", surveyId).put("survey_answers", JSONObject()).put("is_complete", false))
    }
}

/** One answer: a text, or the ids of the chosen options. */
class SurveyAnswer(json: JSONObject) {
    private val text: String? = JsonParser.getString(json, "answer_text")
    val options: List<String> = JsonParser.getArray(json, "options").let { a -> (0 until a.length()).map { a.getString(it) } }

    fun getText(): String? = text

    val isAnswered: Boolean get() = !text.isNullOrBlank() || options.isNotEmpty()
}

/** The surveys of a feature. */
class SurveyItem(json: JSONObject) : BaseModel(json.toString()) {
    private val surveys = JsonParser.getArray(json, "items").let { a -> (0 until a.length()).map { Survey(a.getJSONObject(it)) } }

    fun getSurvey(id: String): Survey? = surveys.firstOrNull { it.id == id }
}

/** A learning module: lessons with their surveys. */
class LearningModule(json: JSONObject) : BaseModel(json.toString()) {
    private val surveys = JsonParser.getArray(json, "surveys").let { a -> (0 until a.length()).map { Survey(a.getJSONObject(it)) } }

    fun getSurvey(id: String): Survey? = surveys.firstOrNull { it.id == id }
}
