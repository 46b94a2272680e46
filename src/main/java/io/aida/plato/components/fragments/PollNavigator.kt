package io.aida.plato.components.fragments

import android.app.Activity
import io.aida.plato.Level
import io.aida.plato.activities.exhibitors.ExhibitorFragment
import io.aida.plato.activities.offline_contacts.OfflineContactShowFragment
import io.aida.plato.activities.sponsors.SponsorDetailFragment
import io.aida.plato.data.OfflineContactsService
import io.aida.plato.models.Feature
import io.aida.plato.components.fragments.FragmentFactory.Companion.withArgs
import io.aida.plato.theme.fragments.BaseFragment2

/** Makes the fragment that shows one item of a feature, by the feature's type. */
class PollNavigator {

    companion object {

        fun createFragment(activity: Activity, level: Level, feature: Feature, itemId: String, featureType: String?): BaseFragment2 =
            when (featureType ?: feature.type) {
                "Exhibitors" -> ExhibitorFragment().withArgs(level, feature, "exhibitor" to activity.intent.getStringExtra("item"))
                "Sponsors" -> SponsorDetailFragment().withArgs(level, feature, "sponsor" to activity.intent.getStringExtra("item"))
                "Contacts" -> OfflineContactShowFragment().withArgs(level, feature, "offline_contact" to
                    OfflineContactsService(activity, feature.id!!, level).all().firstOrNull { it.getContactId() == itemId }?.toString())
                    .also { it.requireArguments().putInt("database_id", itemId.toInt()) }
                else -> throw IllegalArgumentException("No item fragment for feature type " + feature.type)
            }
    }
}
