package io.aida.plato.components.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import io.aida.plato.Level
import io.aida.plato.activities.navigation.FeatureItemModalActivity
import io.aida.plato.activities.polls.PollFragment
import io.aida.plato.assessments.AssessmentFragment
import io.aida.plato.activities.agenda.AgendaSessionFragment
import io.aida.plato.activities.event_calendars.EventDetailFragment
import io.aida.plato.models.Feature
import io.aida.plato.components.fragments.FragmentFactory.Companion.withArgs
import io.aida.plato.survey.SurveyFragment
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.IntentBuilder

/** Makes the fragment that shows one item of a feature, by the feature's type. */
class PollNavigator {

    companion object {

        fun createFragment(activity: Activity, level: Level, feature: Feature, itemId: String, featureType: String?): BaseFragment2 =
            when (featureType ?: feature.type) {
                "Polls" -> PollFragment().withArgs(level, feature, "item_id" to itemId)
                "Survey" -> SurveyFragment().withArgs(level, feature, "survey_id" to itemId)
                "Assessment" -> AssessmentFragment().withArgs(level, feature, "item_id" to itemId)
                "Agenda" -> AgendaSessionFragment().withArgs(level, feature, "item_id" to itemId)
                "EventCalendar" -> EventDetailFragment().withArgs(level, feature, "item_id" to itemId)
                else -> throw IllegalArgumentException("No item fragment for feature type " + feature.type)
            }

        /** Opens one item (e.g. a poll) of a feature in the item modal. */
        fun createIntent(context: Context, level: Level, featureId: String, itemId: String): Intent =
            IntentBuilder(Intent(context, FeatureItemModalActivity::class.java))
                .withLevel(level).put("feature_id", featureId).put("item_id", itemId).build()
    }
}
