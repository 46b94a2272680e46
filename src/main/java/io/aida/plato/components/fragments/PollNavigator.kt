/*
 * Builds the fragment for one item of a feature, and createIntent builds the intent that opens
 * FeatureItemModalActivity with feature_id and item_id. The branch is chosen by featureType when
 * it is given, and by the feature's own type otherwise. Most branches pass itemId as 'item_id' and
 * Survey passes it as 'survey_id'. Exhibitors and Sponsors instead forward the whole item from the
 * host activity's 'item' intent extra, and Contacts looks its contact up in the offline store.
 */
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
import io.aida.plato.activities.exhibitors.ExhibitorFragment
import io.aida.plato.activities.offline_contacts.OfflineContactShowFragment
import io.aida.plato.activities.sponsors.SponsorDetailFragment
import io.aida.plato.data.OfflineContactsService
import io.aida.plato.activities.challenges.ChallengeTasksFragment
import io.aida.plato.activities.workforce.WorkerJobFragment
import io.aida.plato.models.Feature
import io.aida.plato.components.fragments.FragmentFactory.Companion.withArgs
import io.aida.plato.survey.SurveyFragment
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.IntentBuilder

/** Makes the fragment that shows one item of a feature, by the feature's type. */
class PollNavigator {

    /**
     * Stateless helpers. withArgs comes from FragmentFactory, so item fragments get the same fixed
     * argument keys as feature fragments.
     */
    companion object {

        /**
         * A null featureType lets the feature decide, so a 'Survey' feature with itemId 's1' gets
         * SurveyFragment with survey_id 's1'. For Contacts, feature.id must be non-null or !!
         * throws. The service loads all offline contacts and keeps the first whose contact id
         * equals itemId, passing null when none matches. itemId must also parse as an Int for
         * 'database_id', or toInt throws NumberFormatException; putInt works there because
         * withArgs has already set the arguments.
         */
        fun createFragment(activity: Activity, level: Level, feature: Feature, itemId: String, featureType: String?): BaseFragment2 =
            when (featureType ?: feature.type) {
                "Polls" -> PollFragment().withArgs(level, feature, "item_id" to itemId)
                "Survey" -> SurveyFragment().withArgs(level, feature, "survey_id" to itemId)
                "Assessment" -> AssessmentFragment().withArgs(level, feature, "item_id" to itemId)
                "Agenda" -> AgendaSessionFragment().withArgs(level, feature, "item_id" to itemId)
                "EventCalendar" -> EventDetailFragment().withArgs(level, feature, "item_id" to itemId)
                "Exhibitors" -> ExhibitorFragment().withArgs(level, feature, "exhibitor" to activity.intent.getStringExtra("item"))
                "Sponsors" -> SponsorDetailFragment().withArgs(level, feature, "sponsor" to activity.intent.getStringExtra("item"))
                "Contacts" -> OfflineContactShowFragment().withArgs(level, feature, "offline_contact" to
                    OfflineContactsService(activity, feature.id!!, level).all().firstOrNull { it.getContactId() == itemId }?.toString())
                    .also { it.requireArguments().putInt("database_id", itemId.toInt()) }
                "challenges" -> ChallengeTasksFragment().withArgs(level, feature, "item_id" to itemId)
                "worker_jobs" -> WorkerJobFragment().withArgs(level, feature, "item_id" to itemId)
                else -> throw IllegalArgumentException("No item fragment for feature type " + feature.type)
            }

        /** Opens one item (e.g. a poll) of a feature in the item modal. */
        fun createIntent(context: Context, level: Level, featureId: String, itemId: String): Intent =
            IntentBuilder(Intent(context, FeatureItemModalActivity::class.java))
                .withLevel(level).put("feature_id", featureId).put("item_id", itemId).build()
    }
}
