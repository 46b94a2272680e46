package io.aida.plato.data

import android.content.Context
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.models.ChallengeTask
import io.aida.plato.models.ChallengeTaskList
import io.aida.plato.models.TaskProgress
import org.json.JSONObject
import java.net.URLEncoder

/**
 * The progress of one challenge's tasks, kept in shared preferences under one key (the feature and
 * the challenge's id), and the challenge's calls to the backend, which checks each task's result.
 */
class ChallengePresenter(private val context: Context, private val featureId: String, private val challengeId: String, private val level: Level) {

    private val prefs = context.getSharedPreferences("challenge_progress", Context.MODE_PRIVATE)
    private val key = "progress." + level.id + "." + featureId + "." + challengeId

    private fun stored(): JSONObject = JSONObject(prefs.getString(key, "{}")!!)

    /** A task's progress; a task with no record yet is open: not completed, nothing answered. */
    fun getTaskProgress(taskId: String): TaskProgress =
        TaskProgress(stored().optJSONObject(taskId) ?: JSONObject().put("challenge_task_id", taskId))

    /** Stores a task's progress over what is stored, so a partial record keeps the other fields. */
    fun saveTaskProgress(progress: TaskProgress) {
        val all = stored()
        val record = all.optJSONObject(progress.taskId) ?: JSONObject()
        progress.json.keys().forEach { record.put(it, progress.json.get(it)) }
        all.put(progress.taskId, record)
        prefs.edit().putString(key, all.toString()).apply()
    }

    private fun userId(): String = CurrentUser.getUserId(context, level) ?: CurrentUser.getDeviceId(context)

    /** The challenge's tasks in order; the user's progress the backend holds is stored too. */
    fun loadTasks(callback: ResultCallback<ChallengeTaskList>) {
        Api.get("api/challenges/" + challengeId + "/tasks?user_id=" + URLEncoder.encode(userId(), "UTF-8"), object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                val progress = data.getJSONArray("progress")
                (0 until progress.length()).forEach { saveTaskProgress(TaskProgress(progress.getJSONObject(it))) }
                callback.onSuccess(ChallengeTaskList(data.getJSONArray("items")))
            }

            override fun onError(messages: List<String>?) = callback.onError(messages)
        })
    }

    /**
     * Sends a task's result (answers, code, photo, location or solution) to the backend; when it
     * passes, the task is stored as completed with its points and the local fields given.
     */
    fun completeTask(task: ChallengeTask, result: JSONObject, local: JSONObject, callback: ResultCallback<TaskProgress>) {
        Api.post("api/challenge_tasks/" + task.id + "/complete", result.put("user_id", userId()), object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                local.keys().forEach { data.put(it, local.get(it)) }
                saveTaskProgress(TaskProgress(data))
                callback.onSuccess(getTaskProgress(task.id))
            }

            override fun onError(messages: List<String>?) = callback.onError(messages)
        })
    }
}
