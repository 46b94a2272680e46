/*
 * Runs a quiz task as a modal: a pager shows one page per question, and the action button submits.
 * Submitting calls complete() with the answers held in the presenter's progress for this task,
 * under "assessment_answers".
 */
package io.aida.plato.activities.challenges.quiz

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import io.aida.plato.activities.challenges.ChallengeTaskActionActivity
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import org.json.JSONObject

/** A quiz task: one page per question (QuizPagerAdapter); the recorded answers go to the backend, which checks them. */
class ChallengeTaskQuizModalActivity : ChallengeTaskActionActivity() {

    override fun getLayoutResId() = R.layout.challenge_task_quiz

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionButton().text = labels.getLabel("challenge_task.labels.submit")
        // The "feature_id" extra must be present, or the !! throws before the pager is set up.
        findViewById<ViewPager>(R.id.quiz_pager).adapter =
            QuizPagerAdapter(supportFragmentManager, level(), this, intent.getStringExtra("feature_id")!!, challenge, task)
    }

    /**
     * The progress is read when the button is pressed, not when the screen opens.
     */
    override fun start() = complete(JSONObject().put("assessment_answers", presenter.getTaskProgress(task.id).assessmentAnswers))
}
