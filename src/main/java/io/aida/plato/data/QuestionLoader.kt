package io.aida.plato.data

import android.content.Context
import io.aida.plato.Level
import io.aida.plato.models.QuestionIds
import io.aida.plato.util.json.JsonParser

/** The questions picked for this device's user in one assessment, kept so a returning user gets the same. */
class QuestionLoader(context: Context, featureId: String, level: Level, assessmentId: String) {

    private val prefs = context.getSharedPreferences("assessment_questions", Context.MODE_PRIVATE)
    private val key = level.id + "." + featureId + "." + assessmentId

    fun loadIds(): QuestionIds {
        val array = JsonParser.parseArray(prefs.getString(key, null))
        return QuestionIds((0 until array.length()).map { array.getString(it) })
    }

    fun saveIds(ids: QuestionIds) {
        prefs.edit().putString(key, org.json.JSONArray(ids).toString()).apply()
    }
}
