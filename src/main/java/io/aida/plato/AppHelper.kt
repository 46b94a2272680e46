package io.aida.plato

import android.app.Activity
import android.content.Context
import android.os.Build
import java.util.Locale
import io.aida.plato.activities.navigation.BottomNavigationActivity

/**
 * The app's settings: its id, the backend's address, the page size and the home screen.
 */
class AppHelper {

    class AppId(val uuid: String)

    object AppSettings {
        /** The backend's address; the start and the tests point it at the stand-in server. */
        @JvmStatic
        var serverUrl: String = "http://127.0.0.1:8080/"

        @JvmStatic
        val pageSize = 20

        @JvmStatic
        fun getSdkVersion(): Int = Build.VERSION.SDK_INT

        @JvmStatic
        fun getAppId(): AppId = AppId("332f0498-2426-4dfd-98b3-c5f440c8d67c")

        @JvmStatic
        fun getHomeClass(context: Context, level: Level): Class<out Activity> = BottomNavigationActivity::class.java

        /** The level's language from its config ("locale"), else the device's. */
        @JvmStatic
        fun getLocale(context: Context, level: Level): Locale =
            level.forContext(context).config().json.optString("locale", "").let { if (it.isEmpty()) Locale.getDefault() else Locale(it) }
    }

    companion object {
        @JvmField
        val appSettings = AppSettings
    }
}
