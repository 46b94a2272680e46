package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

/** A challenge of the challenges feature: a named chain of tasks, with an optional background. */
class Challenge(json: JSONObject) : BaseModel(json.toString()) {
    val id: String = JsonParser.getString(json, "id", "")
    val name: String = JsonParser.getString(json, "name", "")
    val background = Background(JsonParser.getObject(json, "background", JSONObject()))

    /** Only a background with at least one image counts. */
    fun hasBackgroundImage(): Boolean = background.imageUrls.isNotEmpty()

    class Background(json: JSONObject) {
        val imageUrls: List<String> = JsonParser.getArray(json, "image_urls").let { a -> (0 until a.length()).map { a.getString(it) } }
    }
}

/** One task of a challenge: a quiz, a QR code, a photo, a GPS check-in or a puzzle. */
class ChallengeTask(json: JSONObject) : BaseModel(json.toString()) {
    val id: String = JsonParser.getString(json, "id", "")
    val title: String = JsonParser.getString(json, "title", "")
    val description: String = JsonParser.getString(json, "description", "")
    val puzzle: String = JsonParser.getString(json, "puzzle", "")
    private val type: String = JsonParser.getString(json, "type", "")
    private val points: Int = JsonParser.getInt(json, "points", 0)
    val questions: List<SurveyQuestion> = JsonParser.getArray(json, "questions").let { a -> (0 until a.length()).map { SurveyQuestion(a.getJSONObject(it)) } }
    val questionCount: Int get() = questions.size

    fun isQuiz() = type == "quiz"
    fun isQrCode() = type == "qr_code"
    fun isTakePhoto() = type == "photo"
    fun isGpsCheckin() = type == "gps_checkin"
    fun isPuzzle() = type == "puzzle"

    fun hasPoints() = points > 0

    /** The points the backend gave for this progress, else the task's points. */
    fun getPoints(progress: TaskProgress?): Int = progress?.points ?: points

    companion object {
        fun getEventType(): String = "challenge_task"
    }
}

class ChallengeTaskList(json: org.json.JSONArray) : ArrayList<ChallengeTask>() {
    init {
        (0 until json.length()).forEach { add(ChallengeTask(json.getJSONObject(it))) }
    }
}

/** A user's progress on one task: completed, submitted, the photo taken, the quiz answers. */
class TaskProgress(json: JSONObject) : BaseModel(json.toString()) {
    val taskId: String = JsonParser.getString(json, "challenge_task_id", "")
    val isCompleted: Boolean = JsonParser.getBoolean(json, "completed", false)
    val isSubmitted: Boolean = JsonParser.getBoolean(json, "submitted", false)
    val photoPath: String = JsonParser.getString(json, "photo_path", "")
    val points: Int? = if (json.has("points")) json.optInt("points") else null
    val assessmentAnswers: JSONObject = JsonParser.getObject(json, "assessment_answers", JSONObject())

    /** The answer to one question; none yet is an answer with no options. */
    fun getAnswer(questionId: String) = Answer(JsonParser.getObject(assessmentAnswers, questionId, JSONObject()))

    class Answer(json: JSONObject) {
        val optionIds: List<String> = JsonParser.getArray(json, "options").let { a -> (0 until a.length()).map { a.getString(it) } }
    }
}
