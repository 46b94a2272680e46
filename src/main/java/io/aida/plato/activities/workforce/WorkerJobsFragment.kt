/*
 * Lists the signed-in worker's jobs in a RecyclerView. loadContent first loads the job store for
 * the feature and, whether that works or not, goes on to loadJobs. loadJobs starts a sync of
 * queued job changes and, without waiting for it, fetches the worker's jobs from the backend. Each
 * row shows the display id, title and state, and a tap opens the job in FeatureItemModalActivity.
 * Every callback checks isActive() before touching views or toasts, since answers can arrive after
 * the fragment is gone.
 */
package io.aida.plato.activities.workforce

import android.content.Intent
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.CurrentUser
import io.aida.plato.activities.navigation.FeatureItemModalActivity
import io.aida.plato.components.TitleAdapter
import io.aida.plato.data.Api
import io.aida.plato.data.JobStore
import io.aida.plato.data.JobSyncer
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.Job
import io.aida.plato.models.JobData
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.IntentBuilder
import org.json.JSONObject

/** The worker jobs feature: the signed-in worker's jobs; a tap opens the job (WorkerJobFragment). */
class WorkerJobsFragment : BaseFragment2() {

    override fun getLayoutId() = R.layout.challenges

    override fun loadContent() {
        // feature_id is required; if the argument is missing, this line throws.
        val featureId = arguments!!.getString("feature_id")!!
        // Both outcomes go on to loadJobs, so a failed store load does not block the list.
        JobStore(requireActivity(), featureId, level).load(object : ResultCallback<JobData> {
            override fun onSuccess(data: JobData) = loadJobs(featureId)
            override fun onError(messages: List<String>?) = loadJobs(featureId)
        })
    }

    override fun refreshContent() = loadContent()

    /** Entering the tab lists the jobs again, once they were listed. */
    override fun onEnter() {
        // The adapter is set only after a first successful list, so entering the tab before that
        // does not start a second load.
        if (isActive() && requireView().findViewById<RecyclerView>(R.id.list).adapter != null) refreshContent()
    }

    /** Sends what the queue still holds (showing what the backend refuses), then lists the jobs. */
    private fun loadJobs(featureId: String) {
        if (!isActive()) return
        // The sync's result is not awaited before the list request below, and its success is
        // ignored, so the list may not yet show what the sync sends.
        JobSyncer(requireActivity(), featureId, level, true).sync(object : ResultCallback<String> {
            override fun onSuccess(data: String) {}
            override fun onError(messages: List<String>?) {
                if (isActive()) Toast.makeText(activity, messages?.joinToString() ?: "", Toast.LENGTH_LONG).show()
            }
        })
        // With no signed-in user id, the query becomes "worker_id=" with an empty value.
        Api.get("api/jobs?worker_id=" + (CurrentUser.getUserId(requireActivity(), level) ?: ""), object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                if (!isActive()) return
                val items = data.getJSONArray("items")
                val jobs = (0 until items.length()).map { Job(items.getJSONObject(it)) }
                val list = requireView().findViewById<RecyclerView>(R.id.list)
                list.layoutManager = LinearLayoutManager(activity)
                // A row reads, for example, "J-12  Fix pump (Open)". The tap handler maps the
                // tapped position back into the same jobs list, so labels and jobs must keep one
                // order.
                list.adapter = TitleAdapter(jobs.map { it.displayId + "  " + it.jobTitle + " (" + it.state.title + ")" }) { open(featureId, jobs[it]) }
            }

            override fun onError(messages: List<String>?) {
                if (isActive()) Toast.makeText(activity, messages?.joinToString() ?: "", Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Only the feature id, the item id and the level are passed, not the job's JSON.
     */
    private fun open(featureId: String, job: Job) {
        startActivity(IntentBuilder(Intent(activity, FeatureItemModalActivity::class.java)).withLevel(level)
            .put("feature_id", featureId).put("item_id", job.id).build())
    }
}
