package io.aida.plato.data

import android.content.Context
import io.aida.plato.Level

/** Whether a feature's tab shows its badge dot: the backend counts what is new in it. */
class FeatureVisibility(private val context: Context, private val featureId: String, private val level: Level) {

    class Badge(val count: Int) {
        fun isVisible() = count > 0
    }

    fun badge(): Badge = Badge(level.forContext(context).config().findFeature(featureId)?.json?.optInt("badge", 0) ?: 0)
}
