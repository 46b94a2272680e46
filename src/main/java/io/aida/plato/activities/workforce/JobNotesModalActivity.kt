/*
 * Opens with a job passed as JSON in the "item" extra, fills the notes field and, on save, posts
 * the notes to the job's notes endpoint. The shared editedJob callback then either broadcasts the
 * edited job and closes the modal, or shows the error and turns the save button back on so the
 * user can try again.
 */
package io.aida.plato.activities.workforce

import android.os.Bundle
import android.view.View
import android.widget.EditText
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.data.Api
import io.aida.plato.models.Job
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

/** A job's notes: edited and saved with the backend; the job screen shows them at once. */
class JobNotesModalActivity : ModalActivity() {

    /**
     * Parsed before super.onCreate because getModalTitle reads job.jobTitle, so the job must exist
     * before anything asks for the title.
     */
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
            // The button is off while the request runs, so a second tap cannot post twice. The
            // retry lambda given to editedJob turns it back on only after an error; on success the
            // activity finishes.
            it.isEnabled = false
            Api.post("api/jobs/" + job.id + "/notes", JSONObject().put("notes", notes.text.toString()), editedJob(this) { it.isEnabled = true })
        }
    }
}
