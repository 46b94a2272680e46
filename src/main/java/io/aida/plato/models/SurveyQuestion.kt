package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

/** A question with its answer options: single, multiple or image choice. */
class SurveyQuestion(json: JSONObject) : BaseModel(json.toString()) {
    val id: String = JsonParser.getString(json, "id", "")
    val question: String = JsonParser.getString(json, "question", "")
    private val type: String = JsonParser.getString(json, "type", "")
    val questionBankOptions: List<AnswerOption> =
        JsonParser.getArray(json, "question_bank_options").let { a -> (0 until a.length()).map { AnswerOption(a.getJSONObject(it)) } }

    fun isSingleChoice() = type == "single_choice"
    fun isMultipleChoice() = type == "multiple_choice"
    fun isImageChoice() = type == "image_choice"
}
