/*
 * Wraps an Intent supplied by the caller and writes extras into that same object through chained
 * calls that each return the builder, so build returns the original intent, not a copy. The level
 * travels under the key "level" as the string from Level.toJsonString, and levelOf in the
 * companion reads it back through Level.fromJson. The alias methods only forward to withLevel, put
 * and build.
 */
package io.aida.plato.util

import android.content.Intent
import io.aida.plato.Level
import org.json.JSONObject

/** Fills an intent in place: its level and extras. */
class IntentBuilder(private val intent: Intent) {

    fun withLevel(level: Level): IntentBuilder {
        intent.putExtra("level", level.toJsonString())
        return this
    }

    fun put(key: String, value: String?): IntentBuilder {
        intent.putExtra(key, value)
        return this
    }

    fun put(key: String, value: Boolean): IntentBuilder {
        intent.putExtra(key, value)
        return this
    }

    fun put(key: String, value: Int): IntentBuilder {
        intent.putExtra(key, value)
        return this
    }

    fun put(key: String, value: android.os.Parcelable?): IntentBuilder {
        intent.putExtra(key, value)
        return this
    }

    fun put(key: String, value: Array<String>): IntentBuilder {
        intent.putExtra(key, value)
        return this
    }

    /** Gives the intent the app level when no level was set. */
    fun addDefaults(): IntentBuilder {
        // Checks for the key instead of always writing it, so a level set by withLevel is kept
        // whether addDefaults runs before or after it.
        if (!intent.hasExtra("level")) withLevel(Level.app())
        return this
    }

    fun build(): Intent = intent

    // Other names of withLevel, put and build, as callers use them.
    fun putLevel(level: Level) = withLevel(level)
    fun setLevel(level: Level) = withLevel(level)
    fun putExtra(key: String, value: String?) = put(key, value)
    fun putExtra(key: String, value: Boolean) = put(key, value)
    fun putExtra(key: String, value: Int) = put(key, value)
    fun putExtra(key: String, value: Array<String>) = put(key, value)
    fun apply() = build()

    /**
     * Only a missing intent or a missing "level" extra falls back to Level.app; a string that is
     * not valid JSON makes the JSONObject constructor throw.
     */
    companion object {
        @JvmStatic
        fun levelOf(intent: Intent?): Level =
            intent?.getStringExtra("level")?.let { Level.fromJson(JSONObject(it)) } ?: Level.app()
    }
}
