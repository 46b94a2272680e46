package io.aida.plato

import android.content.Context
import io.aida.plato.data.AppStore
import org.json.JSONObject
import java.util.Locale

/**
 * The app or event level a screen works in: its id picks the config and the local stores.
 */
class Level(val id: String) {

    fun forContext(context: Context): AppStore = AppStore(context, this)

    fun toJsonString(): String = JSONObject().put("id", id).toString()

    fun getLocale(context: Context): LevelLocale = LevelLocale(context, this)

    /** The level's language in a context. */
    class LevelLocale(private val context: Context, private val level: Level) {
        /** Reads the language again from the level's config (see AppHelper.AppSettings.getLocale). */
        fun refresh(): Locale = AppHelper.AppSettings.getLocale(context, level)
    }

    /** Keys of values kept per organisation scope (e.g. the ticket master's location). */
    class SessionKeyBuilder {
        fun buildKey(scopeType: String, scopeId: String, orgId: String): String = "$scopeType.$scopeId.$orgId"
    }

    companion object {
        @JvmField
        val keyBuilder = SessionKeyBuilder()

        @JvmStatic
        fun app(): Level = Level("app")

        @JvmStatic
        fun fromJson(json: JSONObject): Level = Level(json.optString("id", "app"))
    }
}
