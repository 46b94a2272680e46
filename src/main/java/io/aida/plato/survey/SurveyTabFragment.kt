package io.aida.plato.survey

import android.content.Intent
import android.widget.Button
import io.aida.plato.activities.navigation.FeatureModalActivity
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.IntentBuilder

/**
 * The home's page of a survey feature. Its button opens the survey in the feature's modal:
 * SurveyFragment closes its own activity when the survey ends, and that returns here.
 */
class SurveyTabFragment : BaseFragment2() {

    override fun getLayoutId() = R.layout.survey_tab

    override fun applyTheme() {
        val button = requireView().findViewById<Button>(R.id.take_survey)
        button.text = labelProvider.getLabel("survey.labels.take_survey")
        viewStyler.styleView(requireView())
        viewStyler.styleButtons(listOf(button))
    }

    override fun setupListeners() {
        requireView().findViewById<Button>(R.id.take_survey).setOnClickListener {
            val intent = Intent(activity, FeatureModalActivity::class.java)
            IntentBuilder(intent).withLevel(level).put("feature_id", arguments!!.getString("feature_id"))
            startActivity(intent)
        }
    }
}
