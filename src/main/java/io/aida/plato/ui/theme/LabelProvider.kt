package io.aida.plato.ui.theme

import android.content.Context
import io.aida.plato.Level

/** The texts of a level, from its config's labels; a key with no label shows itself. */
class LabelProvider(context: Context, level: Level) {

    private val labels = level.forContext(context).config().labels

    fun getLabel(key: String): String = labels.optString(key, key)

    // Other names of getLabel, as callers use them.
    operator fun get(key: String) = getLabel(key)
    fun label(key: String) = getLabel(key)
    fun translate(key: String) = getLabel(key)
}
