/*
 * Turns a feature's type string into a new fragment for it through createFragment, and each branch
 * goes through withArgs, so every fragment gets the same argument bundle: the level as JSON, the
 * feature's id and the feature's text, plus extras for some types. The Survey branch also depends
 * on the host: inside BottomNavigationActivity it picks the tab fragment, elsewhere the full
 * survey with its survey_id. featureIcon is separate and only tints one shared drawable by
 * selection. An unmatched type throws IllegalArgumentException, so each new feature type needs its
 * own branch here.
 */
package io.aida.plato.components.fragments

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import io.aida.plato.Level
import io.aida.plato.activities.navigation.BottomNavigationActivity
import io.aida.plato.activities.my_calendar.MyCalendarFragment
import io.aida.plato.activities.leaderboards.LeaderboardFragment
import io.aida.plato.assessments.AssessmentListFragment
import io.aida.plato.activities.polls.PollsFragment
import io.aida.plato.activities.profile.ProfileFragment
import io.aida.plato.activities.agenda.AgendaFragment
import io.aida.plato.activities.event_calendars.EventCalendarFragment
import io.aida.plato.activities.forum.ForumFragment
import io.aida.plato.activities.timeline.TimelineFragment
import io.aida.plato.activities.connects.ConnectsFragment
import io.aida.plato.activities.ticket_master.TicketMasterFragment
import io.aida.plato.activities.challenges.ChallengesFragment
import io.aida.plato.activities.workforce.JobRequestFragment
import io.aida.plato.activities.workforce.WorkerJobsFragment
import io.aida.plato.models.Feature
import io.aida.plato.survey.SurveyFragment
import io.aida.plato.survey.SurveyTabFragment
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.ui.theme.ViewStyler
import io.aida.plato.util.BitmapUtils

/** Makes the fragment that shows a feature, by the feature's type, and the feature's tab icon. */
class FragmentFactory {

    /**
     * Holds only stateless helpers, so callers use FragmentFactory.createFragment without an
     * instance, and PollNavigator imports withArgs from here.
     */
    companion object {

        /**
         * Types are matched exactly and case-sensitively, and the spellings differ in style
         * ('challenges' and 'worker_jobs' beside 'Polls'), so a new branch must copy the type
         * exactly as the feature carries it. Exhibitors, Sponsors and Contacts share
         * FeatureListFragment. For Connects, 'group' is the first object of the feature's
         * 'sections' array as a JSON string, or null when the array or its first object is
         * missing.
         */
        fun createFragment(activity: Activity, level: Level, feature: Feature): BaseFragment2 =
            when (feature.type) {
                "MyCalendar" -> MyCalendarFragment().withArgs(level, feature)
                // The home shows a survey's button page; the survey runs in the feature's modal,
                // since it closes the activity that hosts it.
                "Survey" -> if (activity is BottomNavigationActivity) SurveyTabFragment().withArgs(level, feature)
                    else SurveyFragment().withArgs(level, feature, "survey_id" to feature.json.optString("survey_id"))
                "Leaderboard" -> LeaderboardFragment().withArgs(level, feature)
                "Assessment" -> AssessmentListFragment().withArgs(level, feature)
                "Polls" -> PollsFragment().withArgs(level, feature)
                "Agenda" -> AgendaFragment().withArgs(level, feature)
                "EventCalendar" -> EventCalendarFragment().withArgs(level, feature)
                "Timeline" -> TimelineFragment().withArgs(level, feature)
                "Connects" -> ConnectsFragment().withArgs(level, feature, "connect_id" to feature.id,
                    "group" to feature.json.optJSONArray("sections")?.optJSONObject(0)?.toString())
                "Exhibitors", "Sponsors", "Contacts" -> FeatureListFragment().withArgs(level, feature)
                "TicketMaster" -> TicketMasterFragment().withArgs(level, feature)
                "challenges" -> ChallengesFragment().withArgs(level, feature)
                "job_request" -> JobRequestFragment().withArgs(level, feature)
                "worker_jobs" -> WorkerJobsFragment().withArgs(level, feature)
                "Forum" -> ForumFragment().withArgs(level, feature)
                "Profile" -> ProfileFragment().withArgs(level, feature)
                else -> throw IllegalArgumentException("No fragment for feature type " + feature.type)
            }

        /** Gives a fragment its level and feature (and extra string arguments). */
        fun <T : BaseFragment2> T.withArgs(level: Level, feature: Feature, vararg extras: Pair<String, String?>): T {
            // A fresh Bundle replaces any arguments the fragment already had, so a second withArgs
            // call keeps only the second set.
            val args = Bundle()
            // Level and feature travel as strings, the level as its JSON and the feature as its
            // toString, and the fragment rebuilds them. feature_id is also stored under its own
            // key, which CollectionFragment's featureId reads.
            args.putString("level", level.toJsonString())
            args.putString("feature_id", feature.id)
            args.putString("feature", feature.toString())
            // Extras go in after the fixed keys, so an extra named 'level', 'feature_id' or
            // 'feature' would overwrite them. A null value is stored as a null string.
            extras.forEach { args.putString(it.first, it.second) }
            arguments = args
            // Returns the same fragment so the call chains, as in PollNavigator's
            // PollFragment().withArgs(...).
            return this
        }

        /** The tab icon: accent when selected, grey otherwise. */
        fun featureIcon(context: Context, styler: ViewStyler, feature: Feature, selected: Boolean): Bitmap =
            BitmapUtils.tintedIcon(context, R.drawable.feature_icon, if (selected) styler.accentColor() else Color.GRAY)
    }
}
