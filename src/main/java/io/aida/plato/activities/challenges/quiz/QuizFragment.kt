/*
 * Shows one quiz question as a title above a list of options. The task, the challenge and the
 * question are rebuilt from the fragment's arguments: the JSON strings "challenge_task" and
 * "challenge", and the id "question_id". bindViews() passes them, with "feature_id", to the option
 * adapter. The fields must be filled before bindViews() runs, because it dereferences them with
 * !!.
 */
package io.aida.plato.activities.challenges.quiz

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.models.Challenge
import io.aida.plato.models.ChallengeTask
import io.aida.plato.models.SurveyQuestion
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.json.JsonParser

/** One quiz question and its options (QuizOptionAdapter), which record the answer as they are tapped. */
class QuizFragment : BaseFragment2() {

    private var task: ChallengeTask? = null
    private var challenge: Challenge? = null
    private var question: SurveyQuestion? = null

    /** Reads the task, the challenge and the question from the arguments. */
    fun initialize() {
        val args = arguments!!
        task = ChallengeTask(JsonParser.parse(args.getString("challenge_task")))
        challenge = Challenge(JsonParser.parse(args.getString("challenge")))
        // first() throws NoSuchElementException when no question in the task has the given id.
        question = task!!.questions.first { it.id == args.getString("question_id") }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The parse is skipped when initialize() has already filled the question, so an earlier
        // call is not repeated.
        if (question == null) initialize()
    }

    override fun getLayoutId() = R.layout.challenge_task_quiz_question

    override fun bindViews() {
        requireView().findViewById<TextView>(R.id.question_text).text = question!!.question
        val options = requireView().findViewById<RecyclerView>(R.id.options)
        options.layoutManager = LinearLayoutManager(activity)
        options.adapter = QuizOptionAdapter(requireActivity(), level, arguments!!.getString("feature_id")!!, challenge!!, task!!, question!!)
    }
}
