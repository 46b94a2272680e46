/*
 * Shows a challenge's puzzle and sends the typed solution. If the presenter's progress already
 * marks the task completed, the text shows the solved label followed by the points and the button
 * is hidden; otherwise the puzzle text, the answer box and the puzzle button are shown.
 */
package io.aida.plato.activities.challenges.puzzle

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import io.aida.plato.activities.challenges.ChallengeTaskActionActivity
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import org.json.JSONObject

/** A puzzle task: the user's solution goes to the backend, which checks it; a solved puzzle shows its result. */
class ChallengeTaskPuzzleModalActivity : ChallengeTaskActionActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val progress = presenter.getTaskProgress(task.id)
        val text = findViewById<TextView>(R.id.task_text)
        if (progress.isCompleted) {
            text.text = labels.getLabel("checkin_task.labels.solved") + " " + task.getPoints(progress)
            actionButton().visibility = View.GONE
        } else {
            text.text = task.puzzle
            findViewById<View>(R.id.answer_edit).visibility = View.VISIBLE
            actionButton().text = labels.getLabel("checkin_task.labels.puzzle")
        }
    }

    /**
     * Sends the text exactly as typed, with no trimming.
     */
    override fun start() = complete(JSONObject().put("solution", findViewById<EditText>(R.id.answer_edit).text.toString()))
}
