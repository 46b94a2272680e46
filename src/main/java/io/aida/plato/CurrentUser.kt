package io.aida.plato

import android.content.Context
import io.aida.plato.components.identity.InstallIdStore
import io.aida.plato.models.User
import org.json.JSONObject

/**
 * The signed-in user of a level, the install's device id and the rating prompt's answers,
 * kept in shared preferences.
 */
class CurrentUser {

    companion object {
        private const val RATING_DUE_AFTER = 7 * 24 * 3600 * 1000L

        private fun prefs(context: Context) = context.getSharedPreferences("current_user", Context.MODE_PRIVATE)

        @JvmStatic
        fun getDeviceId(context: Context): String = InstallIdStore.loadId(context, "install_id")

        @JvmStatic
        fun getUser(context: Context, level: Level): User? =
            prefs(context).getString("user." + level.id, null)?.let { User(JSONObject(it)) }

        @JvmStatic
        fun setUser(context: Context, level: Level, user: User?) {
            prefs(context).edit().putString("user." + level.id, user?.toString()).apply()
        }

        @JvmStatic
        fun getUserId(context: Context, level: Level): String? = getUser(context, level)?.id

        /** Who is asking, for event logs: the user id if signed in, and the device id. */
        @JvmStatic
        fun getUserInfo(context: Context, level: Level): JSONObject =
            JSONObject().put("user_id", getUserId(context, level)).put("device_id", getDeviceId(context))

        /** A value the user chose on this device (e.g. the ticket master's location), "" when none. */
        @JvmStatic
        fun getPreference(context: Context, key: String): String = prefs(context).getString("pref.$key", "")!!

        @JvmStatic
        fun setPreference(context: Context, key: String, value: String) {
            prefs(context).edit().putString("pref.$key", value).apply()
        }

        @JvmStatic
        fun isPrinterConnected(context: Context, level: Level): Boolean =
            io.aida.plato.components.printing.PrintComponent.isConnected(context, level)

        @JvmStatic
        fun setRated(context: Context, appId: AppHelper.AppId, rated: Boolean) {
            prefs(context).edit().putBoolean("rated." + appId.uuid, rated).apply()
        }

        @JvmStatic
        fun setRatingDisabled(context: Context, appId: AppHelper.AppId, disabled: Boolean) {
            prefs(context).edit().putBoolean("rating_disabled." + appId.uuid, disabled).apply()
        }

        @JvmStatic
        fun setRatingSnoozed(context: Context, appId: AppHelper.AppId, time: Long) {
            prefs(context).edit().putLong("rating_snoozed." + appId.uuid, time).apply()
        }

        /** The prompt is due unless the user rated, said never, or snoozed it within a week. */
        @JvmStatic
        fun isRatingDue(context: Context, appId: AppHelper.AppId, now: Long): Boolean {
            val p = prefs(context)
            return !p.getBoolean("rated." + appId.uuid, false) &&
                !p.getBoolean("rating_disabled." + appId.uuid, false) &&
                now - p.getLong("rating_snoozed." + appId.uuid, 0) > RATING_DUE_AFTER
        }
    }
}
