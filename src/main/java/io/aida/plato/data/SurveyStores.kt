/*
 * Keeps one survey response per survey on the device and sends responses to the backend with the
 * feature, user and device ids added. The local and remote stores are independent, and neither
 * class calls the other.
 */
package io.aida.plato.data

import android.content.Context
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.models.SurveyResponse
import org.json.JSONObject
import java.net.URLEncoder

/** The survey answers kept on the device, one response per survey of a feature. */
class LocalSurveyStore(context: Context, private val featureId: String, private val level: Level) {

    private val prefs = context.getSharedPreferences("survey_responses", Context.MODE_PRIVATE)

    /**
     * For example, level "L1", feature "f" and survey "s" give the key "L1.f.s", so saving again
     * for the same survey replaces the earlier response.
     */
    private fun key(surveyId: String) = level.id + "." + featureId + "." + surveyId

    fun getResponse(surveyId: String): SurveyResponse? =
        prefs.getString(key(surveyId), null)?.let { SurveyResponse(JSONObject(it)) }

    fun save(response: SurveyResponse) {
        // commit writes synchronously, so a getResponse right after this call sees the new
        // response.
        prefs.edit().putString(key(response.surveyId), response.toString()).commit()
    }
}

/** Sends a survey's answers to the backend, with who answered. */
class RemoteSurveyStore(private val context: Context, private val featureId: String, private val level: Level) {

    fun submit(response: SurveyResponse, callback: ResultCallback<String>) {
        // The response's text is parsed into a new object, so the ids added here never change the
        // response itself.
        val body = JSONObject(response.toString())
            .put("feature_id", featureId)
            .put("user_id", CurrentUser.getUserId(context, level))
            .put("device_id", CurrentUser.getDeviceId(context))
        Api.callText("POST", "api/surveys/" + URLEncoder.encode(response.surveyId, "UTF-8") + "/responses", body, callback)
    }
}
