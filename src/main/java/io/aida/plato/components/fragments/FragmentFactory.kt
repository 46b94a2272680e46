package io.aida.plato.components.fragments

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import io.aida.plato.Level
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
                else -> throw IllegalArgumentException("No fragment for feature type " + feature.type)
            }

        /** The tab icon: accent when selected, grey otherwise. */
        fun featureIcon(context: Context, styler: ViewStyler, feature: Feature, selected: Boolean): Bitmap =
            BitmapUtils.tintedIcon(context, R.drawable.feature_icon, if (selected) styler.accentColor() else Color.GRAY)
    }
}
