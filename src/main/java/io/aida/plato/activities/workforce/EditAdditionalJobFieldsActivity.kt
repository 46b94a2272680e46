/*
 * Collects the job's additional fields that apply to a chosen transition, then submits the
 * transition with them. onCreate parses the job and the transition from the intent before calling
 * super.onCreate, so transition is set before anything, including getModalTitle, reads it. It then
 * adds one EditText per visible, applicable field from the feature's JobStore. The save button
 * checks required fields, merges the values into a copy of the job's additional fields, and sends
 * the job, transition and item id through JobSyncer, with editedJob handling the outcome.
 */
package io.aida.plato.activities.workforce

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.data.JobStore
import io.aida.plato.data.JobSyncer
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.Job
import io.aida.plato.models.JobRequest
import io.aida.plato.models.JobTransition
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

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
        // edits is built in the same order as fields, so edits[i] always belongs to fields[i].
        val edits = fields.map { field ->
            EditText(this).also {
                it.hint = field.name
                // A field the job has no value for starts empty.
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
            // Disabled before sending; only the error path re-enables it, through the block passed
            // to editedJob.
            save.isEnabled = false
            // The job is rebuilt from its string form into a new JSONObject, so adding
            // "additional_fields" leaves the job object itself unchanged.
            val request = JSONObject().put("job", JSONObject(job.toString()).put("additional_fields", values))
                .put("job_transition", transition.json).put("item_id", job.id)
            JobSyncer(this, featureId, level(), true).submit(JobRequest(request), object : ResultCallback<String> {
                override fun onSuccess(data: String) = editedJob(this@EditAdditionalJobFieldsActivity) {}.onSuccess(JSONObject(data))
                override fun onError(messages: List<String>?) = editedJob(this@EditAdditionalJobFieldsActivity) { save.isEnabled = true }.onError(messages)
            })
        }
    }
}
