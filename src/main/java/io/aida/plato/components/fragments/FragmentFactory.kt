package io.aida.plato.components.fragments

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import io.aida.plato.Level
import io.aida.plato.activities.forum.ForumFragment
import io.aida.plato.activities.timeline.TimelineFragment
import io.aida.plato.models.Feature
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.ui.theme.ViewStyler
import io.aida.plato.util.BitmapUtils

/** Makes the fragment that shows a feature, by the feature's type, and the feature's tab icon. */
class FragmentFactory {

    companion object {

        fun createFragment(activity: Activity, level: Level, feature: Feature): BaseFragment2 =
            when (feature.type) {
                "Timeline" -> TimelineFragment().withArgs(level, feature)
                "Forum" -> ForumFragment().withArgs(level, feature)
                else -> throw IllegalArgumentException("No fragment for feature type " + feature.type)
            }

        /** Gives a fragment its level and feature (and extra string arguments). */
        fun <T : BaseFragment2> T.withArgs(level: Level, feature: Feature, vararg extras: Pair<String, String?>): T {
            val args = Bundle()
            args.putString("level", level.toJsonString())
            args.putString("feature_id", feature.id)
            args.putString("feature", feature.toString())
            extras.forEach { args.putString(it.first, it.second) }
            arguments = args
            return this
        }

        /** The tab icon: accent when selected, grey otherwise. */
        fun featureIcon(context: Context, styler: ViewStyler, feature: Feature, selected: Boolean): Bitmap =
            BitmapUtils.tintedIcon(context, R.drawable.feature_icon, if (selected) styler.accentColor() else Color.GRAY)
    }
}
