/*
 * Hosts a challenge's task chain and the base for screens that carry out one task.
 * ChallengeTaskModalActivity puts a ChallengeTaskFragment with the intent's extras into its
 * container and tells it when the modal resumes, such as after a task screen closes.
 * ChallengeTaskActionActivity subclasses read the task and challenge from the extras, run their
 * own start step from the action button and pass the result to complete, which sends it through
 * ChallengePresenter; success shows the completed label and closes, failure shows the messages and
 * enables the button again.
 */
package io.aida.plato.activities.challenges

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.data.ChallengePresenter
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.Challenge
import io.aida.plato.models.ChallengeTask
import io.aida.plato.models.TaskProgress
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.ui.theme.LabelProvider
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

/** A challenge task's screen: hosts ChallengeTaskFragment, shown again when a task screen returns. */
class ChallengeTaskModalActivity : ModalActivity() {

    private var fragment: ChallengeTaskFragment? = null

    override fun getLayoutResId() = R.layout.feature_modal

    override fun getModalTitle() = ""

    override fun onActionClicked() = enableClose()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragment = ChallengeTaskFragment().also { it.arguments = intent.extras }
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment!!).commit()
    }

    override fun onResume() {
        super.onResume()
        // Only once the fragment has built its view, so an early resume does not reach views that
        // do not exist yet.
        if (fragment!!.view != null) fragment!!.onModalResume()
    }
}

/**
 * Base of the screens that do a task: the task and challenge from the extras, an action button,
 * and the result sent to the backend, which checks it; a passed task is recorded and the screen closes.
 */
abstract class ChallengeTaskActionActivity : ModalActivity() {

    lateinit var task: ChallengeTask
    lateinit var challenge: Challenge
    lateinit var presenter: ChallengePresenter
    lateinit var labels: LabelProvider

    override fun getLayoutResId() = R.layout.challenge_task_action

    override fun getModalTitle() = task.title

    override fun onActionClicked() = enableClose()

    /** The task's own step: scan, take the photo, check in, answer. */
    abstract fun start()

    override fun onCreate(savedInstanceState: Bundle?) {
        // task and challenge are parsed before super.onCreate because getModalTitle reads the
        // lateinit task, which would throw if the base asked for the title first.
        val args = intent.extras!!
        task = ChallengeTask(JsonParser.parse(args.getString("challenge_task")))
        challenge = Challenge(JsonParser.parse(args.getString("challenge")))
        super.onCreate(savedInstanceState)
        presenter = ChallengePresenter(this, args.getString("feature_id")!!, challenge.id, level())
        labels = LabelProvider(this, level())
        findViewById<TextView>(R.id.task_text).text = task.description
        actionButton().setOnClickListener { start() }
        viewStyler().styleButtons(listOf(actionButton()))
    }

    fun actionButton(): Button = findViewById(R.id.task_action)

    fun showMessage(message: String) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

    fun complete(result: JSONObject, local: JSONObject = JSONObject()) {
        // Disabled while the result is checked so a second tap cannot send it twice; it is enabled
        // again only on error.
        actionButton().isEnabled = false
        presenter.completeTask(task, result, local, object : ResultCallback<TaskProgress> {
            override fun onSuccess(data: TaskProgress) {
                showMessage(labels.getLabel("challenge_task.message.completed"))
                finish()
            }

            override fun onError(messages: List<String>?) {
                showMessage(messages?.joinToString() ?: "")
                actionButton().isEnabled = true
            }
        })
    }
}
