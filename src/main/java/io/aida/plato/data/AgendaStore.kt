package io.aida.plato.data

import android.content.Context
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import org.json.JSONObject

/**
 * The device's copy of a feature's agenda or calendar data: the cached list and, per item, the
 * user's RSVPs and ratings, in shared preferences.
 */
class AgendaStore(context: Context, level: Level, featureId: String) {
    val prefs = context.getSharedPreferences("agenda." + level.id + "." + featureId, Context.MODE_PRIVATE)

    fun get(key: String): String? = prefs.getString(key, null)

    fun put(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun getObject(key: String): JSONObject? = get(key)?.let { JSONObject(it) }

    companion object {
        /** Who the stored answers belong to: the signed-in user, else this install. */
        @JvmStatic
        fun userId(context: Context, level: Level): String =
            CurrentUser.getUserId(context, level)?.takeIf { it.isNotEmpty() } ?: CurrentUser.getDeviceId(context)

        @JvmStatic
        fun userName(context: Context, level: Level): String =
            CurrentUser.getUser(context, level)?.fullName?.takeIf { it.isNotEmpty() } ?: "Guest"
    }
}
