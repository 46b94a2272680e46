package io.aida.plato.activities.workforce

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.greenrobot.event.EventBus
import io.aida.plato.CurrentUser
import io.aida.plato.activities.navigation.FeatureItemModalActivity
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.components.TitleAdapter
import io.aida.plato.data.Api
import io.aida.plato.data.JobStore
import io.aida.plato.data.JobSyncer
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.Job
import io.aida.plato.models.JobData
import io.aida.plato.models.JobRequest
import io.aida.plato.models.JobTransition
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

/** The worker jobs feature: the signed-in worker's jobs; a tap opens the job (WorkerJobFragment). */
class WorkerJobsFragment : BaseFragment2() {

    override fun getLayoutId() = R.layout.challenges

    override fun loadContent() {
        val featureId = arguments!!.getString("feature_id")!!
        JobStore(requireActivity(), featureId, level).load(object : ResultCallback<JobData> {
            override fun onSuccess(data: JobData) = loadJobs(featureId)
            override fun onError(messages: List<String>?) = loadJobs(featureId)
        })
    }

    override fun refreshContent() = loadContent()

    /** Entering the tab lists the jobs again, once they were listed. */
    override fun onEnter() {
        if (isActive() && requireView().findViewById<RecyclerView>(R.id.list).adapter != null) refreshContent()
    }

    /** Sends what the queue still holds (showing what the backend refuses), then lists the jobs. */
    private fun loadJobs(featureId: String) {
        if (!isActive()) return
        JobSyncer(requireActivity(), featureId, level, true).sync(object : ResultCallback<String> {
            override fun onSuccess(data: String) {}
            override fun onError(messages: List<String>?) {
                if (isActive()) Toast.makeText(activity, messages?.joinToString() ?: "", Toast.LENGTH_LONG).show()
            }
        })
        Api.get("api/jobs?worker_id=" + (CurrentUser.getUserId(requireActivity(), level) ?: ""), object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                if (!isActive()) return
                val items = data.getJSONArray("items")
                val jobs = (0 until items.length()).map { Job(items.getJSONObject(it)) }
                val list = requireView().findViewById<RecyclerView>(R.id.list)
                list.layoutManager = LinearLayoutManager(activity)
                list.adapter = TitleAdapter(jobs.map { it.displayId + "  " + it.jobTitle + " (" + it.state.title + ")" }) { open(featureId, jobs[it]) }
            }

            override fun onError(messages: List<String>?) {
                if (isActive()) Toast.makeText(activity, messages?.joinToString() ?: "", Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun open(featureId: String, job: Job) {
        startActivity(IntentBuilder(Intent(activity, FeatureItemModalActivity::class.java)).withLevel(level)
            .put("feature_id", featureId).put("item_id", job.id).build())
    }
}

/** A job's notes: edited and saved with the backend; the job screen shows them at once. */
class JobNotesModalActivity : ModalActivity() {

    private lateinit var job: Job

    override fun getLayoutResId() = R.layout.job_notes
    override fun getModalTitle() = job.jobTitle
    override fun onActionClicked() = enableClose()

    override fun onCreate(savedInstanceState: Bundle?) {
        job = Job(JsonParser.parse(intent.getStringExtra("item")))
        super.onCreate(savedInstanceState)
        hideActionButton()
        val notes = findViewById<EditText>(R.id.notes_edit)
        notes.setText(job.notes)
        findViewById<View>(R.id.save).setOnClickListener {
            it.isEnabled = false
            Api.post("api/jobs/" + job.id + "/notes", JSONObject().put("notes", notes.text.toString()), editedJob(this) { it.isEnabled = true })
        }
    }
}

/** Asks for the job's extra fields a transition needs, then sends the transition. */
class EditAdditionalJobFieldsActivity : ModalActivity() {

    private lateinit var job: Job
    private lateinit var transition: JobTransition

    override fun getLayoutResId() = R.layout.job_notes
    override fun getModalTitle() = transition.title
    override fun onActionClicked() = enableClose()

    override fun onCreate(savedInstanceState: Bundle?) {
        job = Job(JsonParser.parse(intent.getStringExtra("job")))
        transition = JobTransition(JsonParser.parse(intent.getStringExtra("job_transition")))
        super.onCreate(savedInstanceState)
        hideActionButton()
        findViewById<View>(R.id.notes_edit).visibility = View.GONE
        val featureId = intent.getStringExtra("feature_id")!!
        val fields = JobStore(this, featureId, level()).load().additionalFields.filter { it.isVisible() && it.appliesTo(transition) }
        val container = findViewById<LinearLayout>(R.id.fields_container)
        val edits = fields.map { field ->
            EditText(this).also {
                it.hint = field.name
                it.setText(job.getFieldValue(field.id) ?: "")
                container.addView(it)
            }
        }
        findViewById<View>(R.id.save).setOnClickListener { save ->
            val values = JSONObject(job.additionalFields.toString())
            fields.forEachIndexed { i, field ->
                if (field.isRequired() && edits[i].text.isBlank()) {
                    edits[i].error = field.name
                    return@setOnClickListener
                }
                values.put(field.id!!, edits[i].text.toString())
            }
            save.isEnabled = false
            val request = JSONObject().put("job", JSONObject(job.toString()).put("additional_fields", values))
                .put("job_transition", transition.json).put("item_id", job.id)
            JobSyncer(this, featureId, level(), true).submit(JobRequest(request), object : ResultCallback<String> {
                override fun onSuccess(data: String) = editedJob(this@EditAdditionalJobFieldsActivity) {}.onSuccess(JSONObject(data))
                override fun onError(messages: List<String>?) = editedJob(this@EditAdditionalJobFieldsActivity) { save.isEnabled = true }.onError(messages)
            })
        }
    }
}

/** The backend's answer with the edited job: posted for the job screen, then the modal closes. */
private fun editedJob(activity: ModalActivity, retry: () -> Unit) = object : ResultCallback<JSONObject> {
    override fun onSuccess(data: JSONObject) {
        EventBus.getDefault().post(PostEvent(data.toString(), Job.editedEventType()))
        activity.finish()
    }

    override fun onError(messages: List<String>?) {
        Toast.makeText(activity, messages?.joinToString() ?: "", Toast.LENGTH_LONG).show()
        retry()
    }
}
