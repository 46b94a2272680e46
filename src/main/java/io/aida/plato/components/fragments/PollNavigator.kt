package io.aida.plato.components.fragments

import android.app.Activity
import io.aida.plato.Level
import io.aida.plato.activities.challenges.ChallengeTasksFragment
import io.aida.plato.activities.workforce.WorkerJobFragment
import io.aida.plato.models.Feature
import io.aida.plato.components.fragments.FragmentFactory.Companion.withArgs
import io.aida.plato.theme.fragments.BaseFragment2

/** Makes the fragment that shows one item of a feature, by the feature's type. */
class PollNavigator {

    companion object {

        fun createFragment(activity: Activity, level: Level, feature: Feature, itemId: String, featureType: String?): BaseFragment2 =
            when (featureType ?: feature.type) {
                "challenges" -> ChallengeTasksFragment().withArgs(level, feature, "item_id" to itemId)
                "worker_jobs" -> WorkerJobFragment().withArgs(level, feature, "item_id" to itemId)
                else -> throw IllegalArgumentException("No item fragment for feature type " + feature.type)
            }
    }
}
