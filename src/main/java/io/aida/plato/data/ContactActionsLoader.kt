package io.aida.plato.data

import android.content.Context
import io.aida.plato.Level
import io.aida.plato.models.AppConfig

/** The level's stored config, for the contact screens' fallbacks (the default logo). */
class ContactActionsLoader(private val context: Context, private val level: Level) {

    fun load(): AppConfig = level.forContext(context).config()
}
