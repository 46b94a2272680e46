package io.aida.plato

import android.content.Context
import io.aida.plato.data.AppStore
import org.json.JSONObject

/**
 * The app or event level a screen works in: its id picks the config and the local stores.
 */
class Level(val id: String) {

    fun forContext(context: Context): AppStore = AppStore(context, this)

    fun toJsonString(): String = JSONObject().put("id", id).toString()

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
