package io.aida.plato.data

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.aida.plato.Level
import io.aida.plato.models.Job
import io.aida.plato.models.JobData
import io.aida.plato.models.JobRequest
import org.json.JSONArray
import org.json.JSONObject

/** The job feature's config from the backend, kept on the device for the screens that read it at once. */
class JobStore(context: Context, private val featureId: String, private val level: Level) {

    private val prefs = context.getSharedPreferences("job_store", Context.MODE_PRIVATE)
    private val key = "config." + level.id + "." + featureId

    fun cachedData(): JobData = JobData(JSONObject(prefs.getString(key, "{}")!!))

    /** The config as last loaded. */
    fun load(): JobData = cachedData()

    fun load(callback: ResultCallback<JobData>) {
        Api.get("api/job_config?feature_id=" + featureId, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                prefs.edit().putString(key, data.toString()).commit()
                callback.onSuccess(JobData(data))
            }

            override fun onError(messages: List<String>?) = callback.onError(messages)
        })
    }
}

/** Jobs from the backend: one by id, and a new job request sent. */
class JobFetcher(context: Context, private val featureId: String, private val level: Level) {

    fun fetch(itemId: String, callback: ResultCallback<Job>) {
        Api.get("api/jobs/" + itemId, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) = callback.onSuccess(Job(data))
            override fun onError(messages: List<String>?) = callback.onError(messages)
        })
    }

    /** Sends a job request; the backend checks it and answers with the job it opened. */
    fun request(request: JSONObject, callback: ResultCallback<Job>) {
        Api.post("api/job_requests", request.put("feature_id", featureId), object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) = callback.onSuccess(Job(data))
            override fun onError(messages: List<String>?) = callback.onError(messages)
        })
    }
}

/**
 * A job's transitions sent to the backend: at once (submit), or queued on the device with the
 * transition applied to the queued job, then synced, oldest first (saveAndSync, sync).
 */
class JobSyncer(context: Context, private val featureId: String, private val level: Level, private val submits: Boolean) {

    private val prefs = context.getSharedPreferences("job_queue", Context.MODE_PRIVATE)
    private val key = "queue." + level.id + "." + featureId

    private fun queue(): JSONArray = JSONArray(prefs.getString(key, "[]")!!)

    private fun save(queue: JSONArray) = prefs.edit().putString(key, queue.toString()).commit()

    fun requestsForJob(jobId: String): List<JobRequest?> =
        queue().let { q -> (0 until q.length()).map { JobRequest(q.getJSONObject(it)) }.filter { it.itemId == jobId } }

    fun submit(request: JobRequest, callback: ResultCallback<String>) {
        Api.callText("POST", "api/jobs/" + request.itemId + "/transitions", request.json, callback)
    }

    /**
     * Queues the request, its job already in the transition's state with that state's transitions
     * (from the job's workflow), then syncs the queue.
     */
    fun saveAndSync(request: JobRequest, callback: ResultCallback<String>) {
        val queued = JSONObject(request.toString()).put("pending", true)
        val transition = queued.getJSONObject("job_transition")
        val state = transition.optJSONObject("to_state") ?: JSONObject()
        val workflow = queued.getJSONObject("job").optJSONArray("workflow") ?: JSONArray()
        val next = (0 until workflow.length()).map { workflow.getJSONObject(it) }.filter { it.optString("from") == state.optString("id") }
        queued.getJSONObject("job").put("state", state).put("available_transitions", JSONArray(next))
        save(queue().put(queued))
        sync(callback)
    }

    /**
     * Sends the pending requests in order. A sent one stays in the queue as no longer pending; so
     * does one the backend refuses (an error status), its error handed on, and the rest is sent.
     * When the backend is not reached, the queue waits for the next sync.
     */
    fun sync(callback: ResultCallback<String>) {
        val queue = queue()
        val index = (0 until queue.length()).firstOrNull { queue.getJSONObject(it).optBoolean("pending") }
        if (index == null) return
        val request = JobRequest(queue.getJSONObject(index))
        Thread {
            val answer: Any = try {
                Api.execute("POST", "api/jobs/" + request.itemId + "/transitions", request.json)
            } catch (e: Exception) {
                e
            }
            main.post {
                if (answer is JSONObject) {
                    sent(index, answer)
                    callback.onSuccess(answer.toString())
                    sync(callback)
                } else {
                    val failure = answer as Exception
                    val refused = ((failure as? Api.Failure)?.status ?: 0) in 400..499
                    if (refused) sent(index, request.job.json)
                    callback.onError(listOf(failure.message ?: failure.toString()))
                    if (refused) sync(callback)
                }
            }
        }.start()
    }

    private fun sent(index: Int, job: JSONObject) = save(queue().also { it.getJSONObject(index).put("pending", false).put("job", job) })

    companion object {
        private val main = Handler(Looper.getMainLooper())
    }
}

/** Logs each call or e-mail to a customer with the backend. */
class ContactLogger(context: Context, private val featureId: String, private val level: Level) {

    fun log(log: io.aida.plato.models.ContactLog) {
        Api.post("api/contact_logs", JSONObject(log.toString()).put("feature_id", featureId), object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {}
            override fun onError(messages: List<String>?) {}
        })
    }
}
