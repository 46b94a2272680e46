/*
 * Shows one question of an assessment as radio buttons and remembers the chosen option in the
 * private shared preferences file "assessment_answers". init parses the assessment JSON and finds
 * the question from the arguments. bindViews calls init when needed, then draws the counter, the
 * title and one button per option, checking the option saved earlier. Each change of selection
 * saves the option id under a key built from level, feature, assessment and question, so answers
 * survive leaving the page and are kept apart per level and feature.
 */
package io.aida.plato.assessments

import android.content.Context
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import io.aida.plato.models.Assessment
import io.aida.plato.models.SurveyQuestion
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.json.JsonParser

/** One question of an assessment: "n of m", the question and its options; the pick is kept on the device. */
class QuestionFragment : BaseFragment2() {

    private lateinit var assessment: Assessment
    /**
     * Null when getQuestion finds no question for question_id; the page then shows no title and no
     * options.
     */
    private var question: SurveyQuestion? = null
    /**
     * A zero-based page index, shown one higher: position 0 of 5 questions reads "1 of 5".
     */
    private var position = 0
    private lateinit var featureId: String

    /** Reads the arguments: level, assessment, question_id, feature_id, position. */
    fun init() {
        val args = arguments!!
        assessment = Assessment(JsonParser.parse(args.getString("assessment")))
        question = assessment.getQuestion(args.getString("question_id")!!)
        featureId = args.getString("feature_id")!!
        position = args.getInt("position")
    }

    override fun getLayoutId() = R.layout.assessment_question

    private val prefs get() = requireActivity().getSharedPreferences("assessment_answers", Context.MODE_PRIVATE)
    /**
     * For example, level "l1", feature "f2", assessment "a3" and question "q4" give "l1.f2.a3.q4".
     * A null question makes the last part "null".
     */
    private val key get() = level.id + "." + featureId + "." + assessment.id + "." + question?.id

    override fun bindViews() {
        if (!this::assessment.isInitialized) init()
        val view = requireView()
        view.findViewById<TextView>(R.id.assessment_question_number).text = "${position + 1} of ${assessment.questionCount}"
        view.findViewById<TextView>(R.id.assessment_question_title).text = question?.title
        val group = view.findViewById<RadioGroup>(R.id.assessment_options)
        // Read before the buttons are made, so the saved pick can be checked as each one is
        // created.
        val picked = prefs.getString(key, null)
        question?.options?.forEach { option ->
            val button = RadioButton(activity)
            button.text = option.option
            button.tag = option.id
            group.addView(button)
            // This check happens before the change listener is set below, so restoring the pick
            // does not write it back.
            if (option.id == picked) button.isChecked = true
        }
        // id is the checked button's view id, while the option id sits in its tag. A cleared group
        // passes -1, findViewById finds nothing, and nothing is saved.
        group.setOnCheckedChangeListener { g, id ->
            g.findViewById<RadioButton>(id)?.let { prefs.edit().putString(key, it.tag as String).apply() }
        }
    }

    override fun applyTheme() {
        viewStyler.styleContainer(requireView(), listOf(requireView().findViewById(R.id.assessment_question_title)),
            listOf(requireView().findViewById(R.id.assessment_question_number)))
    }
}
